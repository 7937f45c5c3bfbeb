/*
 * Carries nothing; the event's class alone tells receivers what happened.
 */
package com.miui.home.recents.messages;

public class FsGestureExitRecentsHoldStateEvent {
    public FsGestureExitRecentsHoldStateEvent() {
    }
}
