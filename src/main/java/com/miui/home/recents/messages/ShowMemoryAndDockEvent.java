/*
 * Carries whether to show the dock. The false initializer is always overwritten by the
 * constructor, and the value is read through showDock().
 */
package com.miui.home.recents.messages;

public class ShowMemoryAndDockEvent {
    private boolean mShowDock = false;

    public boolean showDock() {
        return mShowDock;
    }

    public ShowMemoryAndDockEvent(boolean showDock) {
        this.mShowDock = showDock;
    }
}
