package com.xiaomi.analytics;

/** Stand-in for the analytics SDK's ad event (not served). */
public class AdAction extends Action {
    private final String mEvent;

    AdAction(String event) {
        mEvent = event;
    }

    @Override
    public String toString() {
        return "AdAction{event=" + mEvent + ", params=" + mParams + "}";
    }
}
