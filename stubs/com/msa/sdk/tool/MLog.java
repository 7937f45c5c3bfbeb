package com.msa.sdk.tool;

import android.util.Log;

/** Stand-in for the ad SDK's logger (not served): writes through android.util.Log. */
public final class MLog {
    private MLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
