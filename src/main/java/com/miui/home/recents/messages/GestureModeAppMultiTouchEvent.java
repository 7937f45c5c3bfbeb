package com.miui.home.recents.messages;

/**
 * Its one flag is private and has no getter, so receivers cannot read it.
 */
public class GestureModeAppMultiTouchEvent {
    private final boolean isStarted;

    public GestureModeAppMultiTouchEvent(boolean isStarted) {
        this.isStarted = isStarted;
    }
}
