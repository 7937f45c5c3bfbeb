/*
 * Holds no state; the type is the whole message.
 */
package com.miui.home.recents.messages;

public class HideMemoryAndDockEvent {
    public HideMemoryAndDockEvent() {
    }
}
