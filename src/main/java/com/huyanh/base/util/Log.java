/*
 * Shortcuts to android.util.Log under one fixed tag; String.valueOf turns a null message into
 * "null", because android.util.Log rejects a null message.
 */
package com.huyanh.base.util;

public class Log {
    private static final String TAG = "MusicPlayer";

    public static void v(String msg) {
        android.util.Log.v(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        android.util.Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        android.util.Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        android.util.Log.e(TAG, String.valueOf(msg));
    }
}
