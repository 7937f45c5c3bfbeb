/*
 * Immutable event bundling a task id with its snapshot bitmap and thumbnail info. The fields are
 * public final and set only in the constructor.
 */
package com.miui.home.recents.messages;

import android.graphics.Bitmap;

import com.android.systemui.shared.recents.model.TaskThumbnailInfo;

public class TaskSnapshotChangedEvent {
    public final int taskId;
    public final Bitmap snapshot;
    public final TaskThumbnailInfo taskThumbnailInfo;

    public TaskSnapshotChangedEvent(int taskId, Bitmap snapshot, TaskThumbnailInfo thumbnailInfo) {
        this.taskId = taskId;
        this.snapshot = snapshot;
        this.taskThumbnailInfo = thumbnailInfo;
    }
}
