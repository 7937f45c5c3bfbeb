/*
 * Pairs a task view with a relative position. The view is a public final field, while the position
 * is private and read through getRelativePosition().
 */
package com.miui.home.recents.messages;

import com.miui.home.recents.util.RelativePosition;
import com.miui.home.recents.views.TaskView;

public class ShowTaskMenuEvent {
    private final RelativePosition mRelativePosition;
    public final TaskView taskView;

    public ShowTaskMenuEvent(TaskView taskView, RelativePosition relativePosition) {
        this.taskView = taskView;
        this.mRelativePosition = relativePosition;
    }

    public RelativePosition getRelativePosition() {
        return mRelativePosition;
    }
}
