/*
 * Passes the system's task stack callbacks on to the launcher's listeners. The first register call
 * attaches this object to the activity task manager, and the unregister call that empties the list
 * detaches it. Each incoming callback copies the list and replays the event on the given looper. A
 * stack change first runs every background callback on a private handler thread, and only then
 * posts the main-thread pass. Snapshots are converted to ThumbnailData on the calling thread
 * before they are posted.
 */
package com.android.systemui.shared.recents.system;

import android.app.ActivityManager;
import android.app.ActivityTaskManager;
import android.app.TaskStackListener;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;
import android.window.TaskSnapshot;

import com.android.systemui.shared.recents.model.TaskThumbnailInfo;
import com.android.systemui.shared.recents.model.ThumbnailData;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers one listener with the system's activity task manager while any launcher listener is
 * registered, and passes each change on: first to the background callbacks, then on the looper
 * given.
 */
public class TaskStackChangeListeners extends TaskStackListener {
    private static final String TAG = "TaskStackChangeListeners";

    /**
     * Guarded by its own monitor, which also guards mRegistered; the delivery loops iterate copies
     * of this list, not the list itself.
     */
    private final List<TaskStackChangeListener> mTaskStackListeners = new ArrayList<>();
    private final Handler mHandler;
    private final Handler mBackgroundHandler;
    /**
     * True only after the system accepts this object. A failed register or unregister leaves it
     * unchanged, so the next call tries again.
     */
    private boolean mRegistered;

    public TaskStackChangeListeners(Looper looper) {
        mHandler = new Handler(looper);
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        mBackgroundHandler = new Handler(thread.getLooper());
    }

    public void registerTaskStackListener(TaskStackChangeListener listener) {
        synchronized (mTaskStackListeners) {
            // Registering the same listener twice keeps one entry, so that listener gets one
            // callback per event.
            if (!mTaskStackListeners.contains(listener)) {
                mTaskStackListeners.add(listener);
            }
            if (!mRegistered) {
                try {
                    ActivityTaskManager.getService().registerTaskStackListener(this);
                    mRegistered = true;
                } catch (RemoteException | RuntimeException e) {
                    Log.w(TAG, "Failed to call registerTaskStackListener", e);
                }
            }
        }
    }

    public void unregisterTaskStackListener(TaskStackChangeListener listener) {
        synchronized (mTaskStackListeners) {
            mTaskStackListeners.remove(listener);
            // Detaches only when the last listener is gone and the system registration is live.
            if (mTaskStackListeners.isEmpty() && mRegistered) {
                try {
                    ActivityTaskManager.getService().unregisterTaskStackListener(this);
                    mRegistered = false;
                } catch (RemoteException | RuntimeException e) {
                    Log.w(TAG, "Failed to call unregisterTaskStackListener", e);
                }
            }
        }
    }

    /**
     * The copy is taken under the lock, so a callback may register or unregister listeners during
     * delivery without disturbing the loop; such changes take effect from the next event.
     */
    private List<TaskStackChangeListener> copyListeners() {
        synchronized (mTaskStackListeners) {
            return new ArrayList<>(mTaskStackListeners);
        }
    }

    @Override
    public void onTaskStackChanged() {
        mBackgroundHandler.post(() -> {
            for (TaskStackChangeListener listener : copyListeners()) {
                listener.onTaskStackChangedBackground();
            }
            // Posted from inside the background task, so for one change every
            // onTaskStackChangedBackground has returned before any onTaskStackChanged runs.
            mHandler.post(() -> {
                for (TaskStackChangeListener listener : copyListeners()) {
                    listener.onTaskStackChanged();
                }
            });
        });
    }

    @Override
    public void onTaskSnapshotChanged(int taskId, TaskSnapshot snapshot) {
        // Runs on the thread the system calls in on, before conversion and before any listener
        // hears of the new snapshot.
        TaskSnapshotCompatVS.removeTaskSnapshot(taskId);
        ThumbnailData data = toThumbnailData(snapshot);
        mHandler.post(() -> {
            for (TaskStackChangeListener listener : copyListeners()) {
                listener.onTaskSnapshotChanged(taskId, data);
            }
        });
    }

    @Override
    public void onTaskDescriptionChanged(ActivityManager.RunningTaskInfo taskInfo) {
        mHandler.post(() -> {
            for (TaskStackChangeListener listener : copyListeners()) {
                listener.onTaskDescriptionChanged(taskInfo);
            }
        });
    }

    @Override
    public void onTaskDisplayChanged(int taskId, int newDisplayId) {
        // The task and display ids are dropped; listeners only learn that a display change
        // happened.
        mHandler.post(() -> {
            for (TaskStackChangeListener listener : copyListeners()) {
                listener.onTaskDisplayChanged();
            }
        });
    }

    /**
     * A null snapshot gives ThumbnailData with no info and no bitmap. Otherwise the size comes
     * from the hardware buffer, and if wrapping the buffer throws, the info is still filled while
     * the bitmap stays null.
     */
    private static ThumbnailData toThumbnailData(TaskSnapshot snapshot) {
        if (snapshot == null) {
            return new ThumbnailData(null, null);
        }
        TaskThumbnailInfo info = new TaskThumbnailInfo();
        Bitmap bitmap = null;
        if (snapshot.getHardwareBuffer() != null) {
            info.taskWidth = snapshot.getHardwareBuffer().getWidth();
            info.taskHeight = snapshot.getHardwareBuffer().getHeight();
            try {
                bitmap = Bitmap.wrapHardwareBuffer(snapshot.getHardwareBuffer(), snapshot.getColorSpace());
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "snapshot buffer can't be wrapped", e);
            }
        }
        info.screenOrientation = snapshot.getOrientation();
        info.insets.set(snapshot.getContentInsets());
        info.appearance = snapshot.getAppearance();
        info.mWindowMod = snapshot.getWindowingMode();
        // Scale is buffer height over task height: a 1200-pixel buffer of a task 2400 pixels tall
        // gives 0.5. A missing task size or a zero height leaves scale untouched.
        if (snapshot.getTaskSize() != null && snapshot.getTaskSize().y != 0) {
            info.scale = (float) info.taskHeight / snapshot.getTaskSize().y;
        }
        return new ThumbnailData(info, bitmap);
    }
}
