/*
 * Pairs a reason string with a flag telling whether loading starts. Both fields are final, so each
 * instance is fixed once built.
 */
package com.miui.home.launcher.common.messages;

public class LauncherLoadingState {
    private final String mReason;
    private final boolean mStartLoading;

    public LauncherLoadingState(String reason, boolean startLoading) {
        mReason = reason;
        mStartLoading = startLoading;
    }

    public String getReason() {
        return mReason;
    }

    public boolean isStartLoading() {
        return mStartLoading;
    }
}
