package com.norvero.SurfingGame;

import android.content.Context;
import android.view.Gravity;

/**
 * Settings and constants shared by MainActivity and the platform SDK.
 */
public class Var {

	// true: serverTime comes from the platform's server-time answer; false: from the device clock
	public static boolean isUsingServerTime = true;

	// where the feature view is placed, handed to the platform with its show request
	public static final int FEATURE_VIEW_RECT_BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

	/**
	 * Logs each billing product id of MainActivity.coinSkus that has no amount in coinCount.
	 */
	public static void CheckIds(Context context) {
		for (int i = MainActivity.coinCount.length; i < MainActivity.coinSkus.length; i++) {
			LogUtils.out("billing product id without a coin count: " + MainActivity.coinSkus[i]);
		}
	}
}
