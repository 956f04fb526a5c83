/*
 * Writes debug and error lines to Android's log under a fixed tag or a given one; String.valueOf
 * turns a null message into "null".
 */
package com.fennovel.app.common;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "fennovel";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
