/*
 * Message with one public flag; the no-argument constructor leaves mUpdateNow at its default of
 * true.
 */
package com.miui.home.recents.messages;

public class ShowRecentsDockDuringHomeGestureEvent {
    public boolean mUpdateNow = true;

    public ShowRecentsDockDuringHomeGestureEvent(boolean updateNow) {
        this.mUpdateNow = updateNow;
    }

    public ShowRecentsDockDuringHomeGestureEvent() {
    }
}
