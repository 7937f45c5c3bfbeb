/*
 * A field-less event; only its type is read by receivers.
 */
package com.miui.home.recents.messages;

public class FsGestureStartRecentsModeEvent {
    public FsGestureStartRecentsModeEvent() {
    }
}
