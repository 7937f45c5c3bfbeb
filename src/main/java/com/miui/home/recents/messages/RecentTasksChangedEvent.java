/*
 * Empty event; its type by itself conveys the change.
 */
package com.miui.home.recents.messages;

public class RecentTasksChangedEvent {
    public RecentTasksChangedEvent() {
    }
}
