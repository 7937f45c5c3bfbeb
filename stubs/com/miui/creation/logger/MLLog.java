package com.miui.creation.logger;

import android.util.Log;

/** Stand-in for the creation logger's MLLog facade (not served): writes through android.util.Log. */
public final class MLLog {
    private MLLog() {
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
