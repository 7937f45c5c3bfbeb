package com.miui.home.recents.messages;

/** Posted when support for entering world circulate from the recents menu changes. */
public class WorldCirculateChangedEvent {
    public final boolean isSupportWorldCirculate;

    public WorldCirculateChangedEvent(boolean isSupportWorldCirculate) {
        this.isSupportWorldCirculate = isSupportWorldCirculate;
    }
}
