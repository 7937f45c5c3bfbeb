package io.branch.search;

import android.util.Log;

/** Stand-in for the search SDK's error logger (not served): writes each error to the device log. */
public final class ErrorLogger {
    private static final String TAG = "BranchSearch";

    private ErrorLogger() {
    }

    public static void log(String where, Throwable e) {
        Log.e(TAG, where, e);
    }

    public static void log(String where, String message) {
        Log.e(TAG, where + ": " + message);
    }

    public static void log(String where, String message, Throwable e) {
        Log.e(TAG, where + ": " + message, e);
    }
}
