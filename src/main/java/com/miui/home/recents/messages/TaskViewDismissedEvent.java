/*
 * Holds the removed task, the view that showed it and the animation settings for the removal, all
 * fixed at construction so every receiver reads the same values.
 */
package com.miui.home.recents.messages;

import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.utilities.AnimationProps;
import com.miui.home.recents.views.TaskView;

/** Posted when a task view has been swiped away. */
public class TaskViewDismissedEvent {
    public final Task task;
    public final TaskView taskView;
    public final AnimationProps animation;

    public TaskViewDismissedEvent(Task task, TaskView taskView, AnimationProps animation) {
        this.task = task;
        this.taskView = taskView;
        this.animation = animation;
    }
}
