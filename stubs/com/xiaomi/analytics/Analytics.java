package com.xiaomi.analytics;

import android.content.Context;

/** Stand-in for the analytics SDK (not served): hands out trackers that send nothing. */
public class Analytics {
    private static final Analytics sInstance = new Analytics();

    private Analytics() {
    }

    public static Analytics getInstance(Context context) {
        return sInstance;
    }

    /** Nothing is sent either way. */
    public void setDontUseSystemAnalytics(boolean dontUse) {
    }

    public Tracker getTracker(String configKey) {
        return new Tracker();
    }
}
