package com.android.systemui.shared.recents.system;

import android.graphics.Bitmap;

import com.android.systemui.shared.recents.model.TaskThumbnailInfo;

/** A task snapshot of one platform version, read as a bitmap and its info. */
public interface ITaskSnapshot {
    Bitmap getBitmap();

    TaskThumbnailInfo getTaskThumbnailInfo();
}
