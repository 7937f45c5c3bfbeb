package com.elvishew.xlog;

import android.util.Log;

/** Stand-in for the xlog file logger (served only as an AAR): writes through android.util.Log. */
public final class XLog {
    private static final String TAG = "X-LOG";

    private XLog() {
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String msg, Throwable tr) {
        Log.d(TAG, msg, tr);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }
}
