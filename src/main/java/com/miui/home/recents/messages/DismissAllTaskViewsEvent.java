/*
 * Carries no data; receivers act on the event's type alone.
 */
package com.miui.home.recents.messages;

public class DismissAllTaskViewsEvent {
    public DismissAllTaskViewsEvent() {
    }
}
