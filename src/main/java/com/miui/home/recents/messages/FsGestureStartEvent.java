/*
 * A field-less message type, identified only by its class.
 */
package com.miui.home.recents.messages;

public class FsGestureStartEvent {
    public FsGestureStartEvent() {
    }
}
