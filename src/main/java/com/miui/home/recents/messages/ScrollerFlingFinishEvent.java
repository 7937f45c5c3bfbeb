/*
 * Carries no data; its type alone signals the finished fling.
 */
package com.miui.home.recents.messages;

public class ScrollerFlingFinishEvent {
    public ScrollerFlingFinishEvent() {
    }
}
