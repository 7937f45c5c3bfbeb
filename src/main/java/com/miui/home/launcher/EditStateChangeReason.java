/*
 * Holds a reason text for an edit state change; toString returns it unchanged.
 */
package com.miui.home.launcher;

public class EditStateChangeReason {
    private String mReason;

    public EditStateChangeReason(String reason) {
        mReason = reason;
    }

    @Override
    public String toString() {
        return mReason;
    }
}
