package com.miui.home.recents.messages;

import com.android.systemui.shared.recents.model.TaskStack;

/** Posted when the multi-window mode changes, with the task stack reloaded for the new mode. */
public class MultiWindowStateChangedEvent {
    public final boolean inMultiWindow;
    public final boolean showDeferredAnimation;
    public final TaskStack stack;

    public MultiWindowStateChangedEvent(boolean inMultiWindow, boolean showDeferredAnimation, TaskStack stack) {
        this.inMultiWindow = inMultiWindow;
        this.showDeferredAnimation = showDeferredAnimation;
        this.stack = stack;
    }
}
