/*
 * Holds a single task id, set once at construction and only read afterwards.
 */
package com.miui.home.recents.messages;

public class ClickTaskViewEvent {
    private int mTaskId;

    public ClickTaskViewEvent(int taskId) {
        mTaskId = taskId;
    }

    public int getTaskId() {
        return mTaskId;
    }
}
