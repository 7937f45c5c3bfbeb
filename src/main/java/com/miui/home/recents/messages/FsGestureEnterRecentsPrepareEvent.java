/*
 * Holds no fields; receivers react to the event type alone.
 */
package com.miui.home.recents.messages;

public class FsGestureEnterRecentsPrepareEvent {
    public FsGestureEnterRecentsPrepareEvent() {
    }
}
