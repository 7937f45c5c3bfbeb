/*
 * Carries no data; the event type is the only signal.
 */
package com.miui.home.recents.messages;

public class IsSupportMultiWindowChangedEvent {
    public IsSupportMultiWindowChangedEvent() {
    }
}
