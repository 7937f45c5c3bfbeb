/*
 * Carries no fields; receivers react to its type only.
 */
package com.miui.home.recents.messages;

public class FsGestureEnterRecentsHoldStateEvent {
    public FsGestureEnterRecentsHoldStateEvent() {
    }
}
