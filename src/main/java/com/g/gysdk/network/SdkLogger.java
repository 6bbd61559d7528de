/*
 * Writes debug lines and errors with stack traces to logcat under one tag; error(Throwable) logs a
 * null message as the text "null".
 */
package com.g.gysdk.network;

import android.util.Log;

public class SdkLogger {
    private static final String TAG = "GYSDK";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void error(Throwable e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }

    public static void error(String message, Throwable e) {
        Log.e(TAG, message, e);
    }
}
