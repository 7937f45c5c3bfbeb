/*
 * Wraps one TaskStackView in an immutable message; the constructor stores the reference and the
 * getter returns it unchanged.
 */
package com.miui.home.recents.messages;

import com.miui.home.recents.views.TaskStackView;

public class CreateTaskStackViewEvent {
    private final TaskStackView taskStackView;

    public CreateTaskStackViewEvent(TaskStackView taskStackView) {
        this.taskStackView = taskStackView;
    }

    public TaskStackView getTaskStackView() {
        return this.taskStackView;
    }
}
