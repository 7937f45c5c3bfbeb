package com.miui.home.launcher.common.messages;

/**
 * Event payload that carries one integer reason code, fixed at construction and read through
 * getReason.
 */
public class AccessibilityMessage {
    private final int mReason;

    public AccessibilityMessage(int reason) {
        mReason = reason;
    }

    public int getReason() {
        return mReason;
    }

}
