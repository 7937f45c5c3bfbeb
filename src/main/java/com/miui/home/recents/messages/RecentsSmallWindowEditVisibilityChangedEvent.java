/*
 * Message carrying whether the small-window edit view in recents should be shown.
 */
package com.miui.home.recents.messages;

public class RecentsSmallWindowEditVisibilityChangedEvent {
    public boolean mShow;

    public RecentsSmallWindowEditVisibilityChangedEvent(boolean show) {
        this.mShow = show;
    }
}
