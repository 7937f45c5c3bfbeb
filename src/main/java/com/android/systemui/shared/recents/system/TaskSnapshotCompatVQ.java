package com.android.systemui.shared.recents.system;

import android.app.ActivityManager;
import android.app.IActivityTaskManager;
import android.graphics.Bitmap;

import com.android.systemui.shared.recents.model.TaskThumbnailInfo;

import miui.app.ActivityTaskManagerExpose;

/**
 * The constructor casts its argument, so a non-TaskSnapshot argument throws; a null argument makes
 * getBitmap and getTaskThumbnailInfo return null.
 */
public class TaskSnapshotCompatVQ implements ITaskSnapshot {

    private ActivityManager.TaskSnapshot mTaskSnapshot;

    public TaskSnapshotCompatVQ(Object taskSnapshot) {
        mTaskSnapshot = (ActivityManager.TaskSnapshot) taskSnapshot;
    }

    protected static ActivityManager.TaskSnapshot getTaskSnapshotInstance(int taskID) {
        ActivityManager.TaskSnapshot snapshot = null;
        try {
            IActivityTaskManager iActivityTaskManager =
                    (IActivityTaskManager) ActivityTaskManagerExpose.getService().unbox();
            // Any failure, including a missing service, is caught, and the method returns null.
            snapshot = iActivityTaskManager.getTaskSnapshot(taskID,
                    TaskSnapshotManager.SUPPORT_SNAPSHOTS_FROM_DISK);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return snapshot;
    }

    @Override
    public Bitmap getBitmap() {
        Bitmap bitmap = null;
        if (mTaskSnapshot == null || mTaskSnapshot.getSnapshot() == null) return bitmap;
        try {
            // Wraps the snapshot's hardware buffer in a hardware bitmap; failures leave the result
            // null.
            bitmap = Bitmap.wrapHardwareBuffer(mTaskSnapshot.getSnapshot(), mTaskSnapshot.getColorSpace());
        } catch (Exception e) {
        }
        return bitmap;
    }

    @Override
    public TaskThumbnailInfo getTaskThumbnailInfo() {
        if (mTaskSnapshot == null) return null;
        TaskThumbnailInfo thumbnail = new TaskThumbnailInfo();
        thumbnail.taskWidth = mTaskSnapshot.getSnapshot().getWidth();
        thumbnail.taskHeight = mTaskSnapshot.getSnapshot().getHeight();
        thumbnail.screenOrientation = mTaskSnapshot.getOrientation();
        thumbnail.insets = mTaskSnapshot.getContentInsets();
        thumbnail.systemUiVisibility = mTaskSnapshot.getSystemUiVisibility();
        thumbnail.mWindowMod = mTaskSnapshot.getWindowingMode();
        // Computed after taskHeight so overrides can scale from the snapshot's buffer height.
        thumbnail.scale = getScale(mTaskSnapshot,thumbnail.taskHeight);
       return thumbnail;
    }


    /**
     * Returns the snapshot's own scale; subclasses override this to derive it instead.
     */
    protected float getScale(ActivityManager.TaskSnapshot snapshot, int dbHeight) {
        return mTaskSnapshot.getScale();
    }

}
