/*
 * Writes messages to the Android log at warning level under one of two fixed tags.
 */
package com.norvero.SurfingGame;

import android.util.Log;

/**
 * 打印调试输出信息
 */

public class LogUtils {

    public static void out(String message) {
        Log.w("doodle", message);
    }
    public static void purchase(String message){
        Log.w("purchase", message);
    }
}
