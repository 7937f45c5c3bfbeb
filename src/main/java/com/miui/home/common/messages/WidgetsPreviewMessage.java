package com.miui.home.common.messages;

/**
 * Tells receivers whether the widget preview is shown.
 */
public class WidgetsPreviewMessage {
    private final boolean mIsShow;

    public WidgetsPreviewMessage(boolean isShow) {
        mIsShow = isShow;
    }

    public boolean isShow() {
        return mIsShow;
    }
}
