package com.doodlemobile.gamecenter.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.doodlemobile.gamecenter.Platform;

import java.util.TimeZone;

/**
 * STAND-IN for the Doodle Mobile platform SDK, which no registry serves: the server time and the
 * daily-bonus bookkeeping, kept in the platform activity's SharedPreferences. Times are in
 * seconds; a day is time / 86400.
 */
public class DGlobalPrefences {

	public static long serverTime;

	private static SharedPreferences prefs() {
		return Platform.getActivity().getSharedPreferences("DGlobalPrefences", Context.MODE_PRIVATE);
	}

	public static long GetTimeZoneOffsetSecond() {
		return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
	}

	/** Records time's day as the last bonus day and counts one more bonus, once a day. */
	public static void SetBonusDay(long time) {
		SharedPreferences prefs = prefs();
		long day = time / 86400;
		if (prefs.getLong("bonusDay", 0) != day) {
			prefs.edit().putLong("bonusDay", day).putInt("bonusCount", GetBonusAlreadyGet() + 1).commit();
		}
	}

	public static int GetBonusAlreadyGet() {
		return prefs().getInt("bonusCount", 0);
	}

	/** Whole days from the last bonus day to time's day: 0 once today's bonus is taken. */
	public static int GetBonusDayCount(long time) {
		return (int) (time / 86400 - prefs().getLong("bonusDay", 0));
	}
}
