package com.xiaomi.analytics;

/** Stand-in for the analytics SDK's tracker (not served): sends nothing. */
public class Tracker {
    Tracker() {
    }

    /** Sends nothing. */
    public void track(String packageName, Action action) {
    }
}
