/*
 * Reads task snapshots from the activity task manager and turns one into a bitmap and thumbnail
 * info for ITaskSnapshot. The static cache exists only between startCache and stopCache; while it
 * is null, every read goes to the service and nothing is stored. getTaskSnapshot checks and fills
 * the cache under the class lock but calls the service outside it. Because of this, two threads
 * that miss the same id may both fetch it, and the later put wins.
 */
package com.android.systemui.shared.recents.system;

import android.app.ActivityTaskManager;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.LruCache;
import android.window.TaskSnapshot;

import com.android.systemui.shared.recents.model.TaskThumbnailInfo;

/**
 * A task snapshot from Android S on (android.window.TaskSnapshot). While the launcher is started,
 * the snapshots read are kept in a small cache by task id.
 */
public class TaskSnapshotCompatVS implements ITaskSnapshot {
    private static final String TAG = "TaskSnapshotCompatVS";
    /**
     * LruCache counts each entry as size 1 by default, so at most 8 snapshots are held and a ninth
     * put evicts the least recently used one.
     */
    private static final int CACHE_SIZE = 8;
    private static LruCache<Integer, TaskSnapshot> sCache;

    private final TaskSnapshot mTaskSnapshot;

    public TaskSnapshotCompatVS(TaskSnapshot taskSnapshot) {
        mTaskSnapshot = taskSnapshot;
    }

    public static synchronized void startCache() {
        if (sCache == null) {
            sCache = new LruCache<>(CACHE_SIZE);
        }
    }

    public static synchronized void stopCache() {
        if (sCache != null) {
            sCache.evictAll();
            // Nulling the cache after evicting means a later startCache starts with an empty cache
            // and that reads do no caching in between.
            sCache = null;
        }
    }

    /** The task's snapshot changed: its cached one is dropped, so the next read gets the new one. */
    public static synchronized void removeTaskSnapshot(int taskId) {
        if (sCache != null) {
            sCache.remove(taskId);
        }
    }

    /** The task's snapshot (from the cache while it runs), or null when the system has none. */
    public static TaskSnapshot getTaskSnapshot(int taskId) {
        synchronized (TaskSnapshotCompatVS.class) {
            if (sCache != null) {
                TaskSnapshot cached = sCache.get(taskId);
                if (cached != null) {
                    return cached;
                }
            }
        }
        TaskSnapshot snapshot = null;
        try {
            // The SUPPORT_SNAPSHOTS_FROM_DISK flag is passed to the service; any exception, remote
            // failures included, is logged and leaves the snapshot null.
            snapshot = ActivityTaskManager.getService().getTaskSnapshot(taskId,
                    TaskSnapshotManager.SUPPORT_SNAPSHOTS_FROM_DISK);
        } catch (Exception e) {
            Log.w(TAG, "Failed to get task snapshot of " + taskId, e);
        }
        synchronized (TaskSnapshotCompatVS.class) {
            // Null results are not cached, so a task without a snapshot is asked for again next
            // time; if stopCache ran during the service call, sCache is null and the put is
            // skipped.
            if (snapshot != null && sCache != null) {
                sCache.put(taskId, snapshot);
            }
        }
        return snapshot;
    }

    @Override
    public Bitmap getBitmap() {
        if (mTaskSnapshot == null || mTaskSnapshot.getHardwareBuffer() == null) {
            return null;
        }
        // A buffer that Bitmap cannot wrap gives null, the same as a missing snapshot or buffer.
        try {
            return Bitmap.wrapHardwareBuffer(mTaskSnapshot.getHardwareBuffer(), mTaskSnapshot.getColorSpace());
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "snapshot buffer can't be wrapped", e);
            return null;
        }
    }

    @Override
    public TaskThumbnailInfo getTaskThumbnailInfo() {
        if (mTaskSnapshot == null) {
            return null;
        }
        TaskThumbnailInfo info = new TaskThumbnailInfo();
        if (mTaskSnapshot.getHardwareBuffer() != null) {
            info.taskWidth = mTaskSnapshot.getHardwareBuffer().getWidth();
            info.taskHeight = mTaskSnapshot.getHardwareBuffer().getHeight();
        }
        info.screenOrientation = mTaskSnapshot.getOrientation();
        info.insets.set(mTaskSnapshot.getContentInsets());
        info.appearance = mTaskSnapshot.getAppearance();
        info.mWindowMod = mTaskSnapshot.getWindowingMode();
        // scale is the buffer height over the task height: a 1200-pixel-high buffer of a task 2400
        // pixels high gives 0.5. A missing or zero task height leaves scale unset, which avoids
        // dividing by zero.
        if (mTaskSnapshot.getTaskSize() != null && mTaskSnapshot.getTaskSize().y != 0) {
            info.scale = (float) info.taskHeight / mTaskSnapshot.getTaskSize().y;
        }
        return info;
    }
}
