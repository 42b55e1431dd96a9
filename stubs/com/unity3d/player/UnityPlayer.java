package com.unity3d.player;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the Unity engine's player, which is not rebuilt here: a plain sea-blue view.
 * UnitySendMessage keeps and logs what the game's Unity scripts would receive.
 */
public class UnityPlayer extends FrameLayout {

	private static final String TAG = "UnityPlayer";

	/** Every message sent to Unity, as "object.method(arg)". */
	public static final List<String> messages = new ArrayList<String>();

	public UnityPlayer(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(0, 105, 148));
	}

	public void pause() {
		Log.i(TAG, "pause");
	}

	public void resume() {
		Log.i(TAG, "resume");
	}

	public void quit() {
		Log.i(TAG, "quit");
	}

	public static void UnitySendMessage(String object, String method, String arg) {
		String message = object + "." + method + "(" + arg + ")";
		messages.add(message);
		Log.i(TAG, message);
	}
}
