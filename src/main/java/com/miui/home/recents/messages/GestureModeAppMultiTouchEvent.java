package com.miui.home.recents.messages;

/**
 * Posted when a multi-finger gesture in an app starts (true) or ends (false).
 */
public class GestureModeAppMultiTouchEvent {
    private final boolean isStarted;

    public GestureModeAppMultiTouchEvent(boolean isStarted) {
        this.isStarted = isStarted;
    }

    public boolean isStarted() {
        return isStarted;
    }
}
