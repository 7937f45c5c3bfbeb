package com.android.systemui.shared.recents.model;

import android.graphics.Bitmap;

/** A task's snapshot bitmap with the info of how it was taken. */
public class ThumbnailData {
    public final TaskThumbnailInfo thumbnailInfo;
    public final Bitmap thumbnail;

    public ThumbnailData(TaskThumbnailInfo thumbnailInfo, Bitmap thumbnail) {
        this.thumbnailInfo = thumbnailInfo;
        this.thumbnail = thumbnail;
    }

    /** False when the snapshot is missing or was marked invalid by the system. */
    public boolean isValidate() {
        return thumbnail != null && (thumbnailInfo == null || !thumbnailInfo.isSnapshotInvalidate);
    }
}
