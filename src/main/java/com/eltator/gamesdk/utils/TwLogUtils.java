/*
 * Writes info and warning messages to the system log under one fixed tag; String.valueOf turns a
 * null message into "null" instead of failing.
 */
package com.eltator.gamesdk.utils;

import android.util.Log;

/**
 * 日志工具(登录页面流程)
 */
public class TwLogUtils {

    private static final String TAG = "TwLog";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }
}
