/*
 * Holds no data; receivers must query the current state themselves.
 */
package com.miui.home.recents.messages;

public class IsSupportSmallWindowChangedEvent {
    public IsSupportSmallWindowChangedEvent() {
    }
}
