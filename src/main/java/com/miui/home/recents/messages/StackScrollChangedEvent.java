/*
 * Carries a scroll Y value. The field is public and mutable, and the constructor overwrites its
 * zero default.
 */
package com.miui.home.recents.messages;

public class StackScrollChangedEvent {
    public int mTaskStackViewScrollY = 0;

    public StackScrollChangedEvent(int mTaskStackViewScrollY) {
        this.mTaskStackViewScrollY = mTaskStackViewScrollY;
    }
}
