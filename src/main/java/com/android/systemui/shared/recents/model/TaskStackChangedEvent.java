package com.android.systemui.shared.recents.model;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Posted when the system's recent list was read again: the ids of all its tasks. */
public class TaskStackChangedEvent {
    public final Set<Integer> mTaskIds = new HashSet<>();

    public TaskStackChangedEvent(List<GroupedRecentTaskInfoCompat> tasks) {
        for (GroupedRecentTaskInfoCompat task : tasks) {
            if (task.hasMultipleTasks()) {
                mTaskIds.add(task.getPrimaryTaskId());
                mTaskIds.add(task.getSecondTaskId());
            } else {
                mTaskIds.add(task.getMainTaskId());
            }
        }
    }
}
