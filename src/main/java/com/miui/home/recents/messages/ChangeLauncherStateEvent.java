/*
 * Carries no data; only its type distinguishes this event.
 */
package com.miui.home.recents.messages;

public class ChangeLauncherStateEvent {
    public ChangeLauncherStateEvent() {
    }
}
