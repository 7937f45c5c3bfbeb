/*
 * Holds one reason string. Both getReason and toString return the stored value exactly as the
 * constructor received it, including null.
 */
package com.miui.home.state.api;

public class EditStateChangeReason {
    private String mReason;

    public EditStateChangeReason(String reason) {
        mReason = reason;
    }

    public String getReason() {
        return mReason;
    }

    @Override
    public String toString() {
        return mReason;
    }
}
