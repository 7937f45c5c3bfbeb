/*
 * Data-free event; its class alone identifies it.
 */
package com.miui.home.recents.messages;

public class FsGestureEnterRecentsZoomEvent {
    public FsGestureEnterRecentsZoomEvent() {
    }
}
