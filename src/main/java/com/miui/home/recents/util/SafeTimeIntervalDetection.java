package com.miui.home.recents.util;

import android.os.SystemClock;

/** Ignores clicks that come too soon after the last accepted action (a double tap on a setting). */
public class SafeTimeIntervalDetection {
    private static final long SAFE_TIME_INTERVAL = 500;
    private static long sLastTime;

    public static synchronized void updateCurrentTime() {
        sLastTime = SystemClock.elapsedRealtime();
    }

    public static synchronized void resetCurrentTime() {
        sLastTime = 0;
    }

    /** True, and the time is taken, when enough time passed since the last action. */
    public static synchronized boolean isMoreThanTimeInterval() {
        long now = SystemClock.elapsedRealtime();
        if (now - sLastTime < SAFE_TIME_INTERVAL) {
            return false;
        }
        sLastTime = now;
        return true;
    }
}
