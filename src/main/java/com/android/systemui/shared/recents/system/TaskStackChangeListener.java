package com.android.systemui.shared.recents.system;

import android.app.ActivityManager;

import com.android.systemui.shared.recents.model.ThumbnailData;

/** Hears changes of the system's task stack; each method runs on the main thread unless named Background. */
public abstract class TaskStackChangeListener {
    /** Called on a background thread, before {@link #onTaskStackChanged}. */
    public void onTaskStackChangedBackground() {
    }

    public void onTaskStackChanged() {
    }

    public void onTaskSnapshotChanged(int taskId, ThumbnailData snapshot) {
    }

    public void onTaskDescriptionChanged(ActivityManager.RunningTaskInfo taskInfo) {
    }

    public void onTaskDisplayChanged() {
    }
}
