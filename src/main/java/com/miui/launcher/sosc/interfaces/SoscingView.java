package com.miui.launcher.sosc.interfaces;

import com.miui.launcher.sosc.module.SoscEvent;

/** A view that relayouts itself when the launcher's split-screen (sosc) state changes. */
public interface SoscingView {
    /** Returns true when this view handles the change for its whole subtree. */
    boolean onInterceptSoscEvent(SoscEvent oldEvent, SoscEvent newEvent);

    void onSoscEvent(SoscEvent oldEvent, SoscEvent newEvent);
}
