package com.syvolin.log;

import android.util.Log;

/**
 * The app's log. The upper-case methods log under the fixed tag; debug output can be switched off
 * with setDebug, errors and warnings always log.
 */
public class AntsLog {
    private static final String TAG = "AntsLog";
    private static boolean debug = true;

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (debug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void D(String msg) {
        d(TAG, msg);
    }

    public static void E(String msg) {
        e(TAG, msg);
    }
}
