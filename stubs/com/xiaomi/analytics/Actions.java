package com.xiaomi.analytics;

/** Stand-in for the analytics SDK's event factory (not served). */
public final class Actions {
    private Actions() {
    }

    public static AdAction newAdAction(String event) {
        return new AdAction(event);
    }
}
