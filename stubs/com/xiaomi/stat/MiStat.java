package com.xiaomi.stat;

/** Stand-in for the stats SDK (not served): sends nothing. */
public final class MiStat {
    private MiStat() {
    }

    /** Sends nothing. */
    public static void trackEvent(String event, String group, MiStatParams params) {
    }
}
