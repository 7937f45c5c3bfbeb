package com.miui.home.library.utils;

import android.os.Looper;

/**
 * Checks that code runs on the thread it was written for.
 */
public class Preconditions {
    /**
     * Throws when called on the main thread; work that may block must run in the background.
     */
    public static void assertNonUiThread() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new IllegalStateException("should not be called from the main thread");
        }
    }

    /** Whether the calling thread runs on the given looper. */
    protected static boolean isSameLooper(Looper looper) {
        return Looper.myLooper() == looper;
    }
}
