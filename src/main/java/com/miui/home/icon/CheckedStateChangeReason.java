/*
 * Wraps a reason string for a checked-state change, and toString returns it unchanged, possibly
 * null.
 */
package com.miui.home.icon;

public class CheckedStateChangeReason {
    private String mReason;

    public CheckedStateChangeReason(String reason) {
        mReason = reason;
    }

    @Override
    public String toString() {
        return mReason;
    }
}
