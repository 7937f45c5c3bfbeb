package com.miui.mihome;

import android.util.Log;

/**
 * Log front for the app's update and network code, all under one tag.
 */
public class Logger {
    private static final String TAG = "MiHome";

    private Logger() {
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    /** Logs the calling method and where it stands, as CallerInfo gives them. */
    public static void debug(String method, String location) {
        Log.d(TAG, method + " (" + location + ")");
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void error(String message, Throwable t) {
        Log.e(TAG, message, t);
    }
}
