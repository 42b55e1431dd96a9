package com.doodlemobile.gamecenter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.doodlemobile.gamecenter.fullscreen.Resources;

/**
 * STAND-IN for the Doodle Mobile platform SDK (ads, more games, server time), which no registry
 * serves. Each ad or page is a plain solid-colour placeholder view over the activity; tapping the
 * full-screen ad or the more-games page closes it. The game's server can't be had, so the server
 * time is answered from the device clock.
 */
public class Platform {

	private static final String TAG = "Platform";

	private static Activity activity;
	private static Handler handler;
	private static Resources.FullScreenCloseListener fullScreenCloseListener;
	private static TextView featureView, fullScreenSmall, moreGames;

	public static void setFull_Admob_ID(String id) {
		Log.i(TAG, "full-screen ad unit " + id);
	}

	public static void onCreate(Activity platformActivity, boolean option1, boolean option2) {
		Log.i(TAG, "onCreate " + option1 + " " + option2);
		activity = platformActivity;
		featureView = fullScreenSmall = moreGames = null;
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 2:
					moreGames = show(moreGames, "More games", Color.rgb(46, 125, 50), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
					break;
				case 5:
					float density = activity.getResources().getDisplayMetrics().density;
					featureView = show(featureView, "Ad", Color.rgb(239, 108, 0), (int) (320 * density), (int) (50 * density), (Integer) msg.obj);
					break;
				case 6:
					hide(featureView);
					break;
				case 9:
				case 17:
					fullScreenSmall = show(fullScreenSmall, Boolean.TRUE.equals(msg.obj) ? "Exit ad" : "Full-screen ad", Color.rgb(106, 27, 154), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
					break;
				case 16:
					hide(fullScreenSmall);
					break;
				default:
					Log.w(TAG, "unknown request " + msg.what);
				}
			}
		};
	}

	private static TextView show(TextView view, String text, int color, int width, int height, int gravity) {
		Log.i(TAG, "show " + text);
		if (view == null) {
			view = new TextView(activity);
			view.setBackgroundColor(color);
			view.setTextColor(Color.WHITE);
			view.setGravity(Gravity.CENTER);
			view.setOnClickListener(onTap);
			activity.addContentView(view, new FrameLayout.LayoutParams(width, height, gravity));
		}
		view.setText(text);
		view.setVisibility(View.VISIBLE);
		view.bringToFront();
		return view;
	}

	private static void hide(View view) {
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}

	private static final View.OnClickListener onTap = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view == fullScreenSmall) {
				hide(view);
				if (fullScreenCloseListener != null) {
					fullScreenCloseListener.onFullSCreenClosed();
				}
			} else if (view == moreGames) {
				hide(view);
			}
		}
	};

	public static Activity getActivity() {
		return activity;
	}

	public static Handler getHandler(Activity caller) {
		return handler;
	}

	public static boolean isFullScreenSmallIsReady() {
		return activity != null;
	}

	public static boolean isFullScreenSmallShowing() {
		return fullScreenSmall != null && fullScreenSmall.getVisibility() == View.VISIBLE;
	}

	public static void setFullScreenCloseListener(Resources.FullScreenCloseListener listener) {
		fullScreenCloseListener = listener;
	}

	/** Answers once, on the main thread, with the device clock's epoch seconds. */
	public static void setGetServerTimeListener(final Resources.GetServerTimeListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onServerTimeRecived(System.currentTimeMillis() / 1000);
			}
		});
	}

	public static void onStart() {
		Log.i(TAG, "onStart");
	}

	public static void onPause() {
		Log.i(TAG, "onPause");
	}

	public static void onResume() {
		Log.i(TAG, "onResume");
	}

	public static void onStop() {
		Log.i(TAG, "onStop");
	}

	public static void onDestroy() {
		Log.i(TAG, "onDestroy");
		handler.removeCallbacksAndMessages(null);
		activity = null;
		featureView = fullScreenSmall = moreGames = null;
	}
}
