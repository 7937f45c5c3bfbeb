/*
 * An empty message type with no fields; its class alone carries meaning.
 */
package com.miui.home.recents.messages;

public class EnterRecentFromAppEvent {
    public EnterRecentFromAppEvent() {
    }
}
