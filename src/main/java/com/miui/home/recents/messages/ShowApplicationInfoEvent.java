package com.miui.home.recents.messages;

import com.android.systemui.shared.recents.model.Task;

/** Asks the recents container to open the app info screen of a task's package. */
public class ShowApplicationInfoEvent {
    public final Task task;

    public ShowApplicationInfoEvent(Task task) {
        this.task = task;
    }
}
