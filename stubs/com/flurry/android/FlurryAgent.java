package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * STAND-IN for Flurry analytics: no version served has onStartSession(Context, String). It logs
 * sessions and events with their parameters.
 */
public class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "session start " + apiKey);
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "session end");
	}

	public static void logEvent(String event) {
		Log.i(TAG, "event " + event);
	}

	public static void logEvent(String event, Map<String, String> parameters) {
		Log.i(TAG, "event " + event + " " + parameters);
	}
}
