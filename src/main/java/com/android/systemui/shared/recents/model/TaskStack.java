package com.android.systemui.shared.recents.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The ordered list of recent tasks shown by the stack view, with callbacks for removals. */
public class TaskStack {
    /** Told when tasks leave or the whole list is replaced. */
    public interface TaskStackCallbacks {
        void onStackTaskRemoved(TaskStack stack, Task removedTask);

        void onStackTasksRemoved(TaskStack stack);

        void onStackTasksUpdated(TaskStack stack);
    }

    private final ArrayList<Task> mTasks = new ArrayList<>();
    private TaskStackCallbacks mCb;

    public void setCallbacks(TaskStackCallbacks cb) {
        mCb = cb;
    }

    /** Replaces the tasks; with notifyStackChanges the callbacks hear of it. */
    public void setTasks(Context context, List<Task> tasks, boolean notifyStackChanges) {
        mTasks.clear();
        if (tasks != null) {
            mTasks.addAll(tasks);
        }
        if (notifyStackChanges && mCb != null) {
            mCb.onStackTasksUpdated(this);
        }
    }

    public void removeTask(Task task) {
        if (mTasks.remove(task) && mCb != null) {
            mCb.onStackTaskRemoved(this, task);
        }
    }

    /** Removes every task that isn't protected (locked). */
    public void removeAllTasks() {
        boolean removed = false;
        for (int i = mTasks.size() - 1; i >= 0; i--) {
            if (!mTasks.get(i).isProtected()) {
                mTasks.remove(i);
                removed = true;
            }
        }
        if (removed && mCb != null) {
            mCb.onStackTasksRemoved(this);
        }
    }

    /** The tasks shown in the stack, in order. */
    public ArrayList<Task> getStackTasks() {
        ArrayList<Task> stackTasks = new ArrayList<>();
        for (Task task : mTasks) {
            if (task.isStackTask) {
                stackTasks.add(task);
            }
        }
        return stackTasks;
    }

    /** A copy of all tasks, safe to change while the stack changes. */
    public ArrayList<Task> getStackTasksWrapper() {
        return new ArrayList<>(mTasks);
    }

    public int getTaskCount() {
        return mTasks.size();
    }

    public int getStackTaskCount() {
        int count = 0;
        for (Task task : mTasks) {
            if (task.isStackTask) {
                count++;
            }
        }
        return count;
    }

    public int indexOfStackTask(Task task) {
        return getStackTasks().indexOf(task);
    }

    public Task findTaskWithId(int taskId) {
        for (Task task : mTasks) {
            if (task.isSameTaskFromId(taskId)) {
                return task;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "TaskStack" + mTasks;
    }
}
