/*
 * Holds a task and a remainProcess flag. The one-argument constructor leaves the flag false, and
 * the two-argument one sets it.
 */
package com.miui.home.recents.messages;

import com.android.systemui.shared.recents.model.Task;

public class DeleteTaskDataEvent {
    public final Task task;
    public boolean remainProcess = false;

    public DeleteTaskDataEvent(Task task) {
        this.task = task;
    }

    public DeleteTaskDataEvent(Task task, boolean remainProcess) {
        this.task = task;
        this.remainProcess = remainProcess;
    }
}
