/*
 * Thin wrappers over Log.i with the fixed tag "WY" or a given tag; String.valueOf turns a null
 * message into the text "null".
 */
package com.belnevo.android.utils;

import android.util.Log;

/**
 * 调试日志
 */
public class LogUtil {

    private static final String TAG = "WY";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
