/*
 * Carries one visibility flag, set in the constructor and read through isVisible, where true means
 * visible.
 */
package com.miui.home.launcher.common.messages;

public class DefaultScreenPreviewVisibilityMessage {
    private boolean mIsVisible;

    public DefaultScreenPreviewVisibilityMessage(boolean visible) {
        mIsVisible = visible;
    }

    public boolean isVisible() {
        return mIsVisible;
    }
}
