/*
 * A data-free message; its type is the whole signal.
 */
package com.miui.home.recents.messages;

public class FsGestureEnterRecentsCompleteEvent {
    public FsGestureEnterRecentsCompleteEvent() {
    }
}
