/*
 * Pairs a recents Task with a lock flag; the task reference is fixed, while the flag can still be
 * changed after construction.
 */
package com.miui.home.recents.messages;

import com.android.systemui.shared.recents.model.Task;

public class ChangeTaskLockStateEvent {
    public final Task task;
    public boolean isLocked;

    public ChangeTaskLockStateEvent(Task task, boolean isLocked) {
        this.task = task;
        this.isLocked = isLocked;
    }
}
