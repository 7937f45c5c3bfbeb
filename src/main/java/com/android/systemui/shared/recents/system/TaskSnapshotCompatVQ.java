/*
 * Reads a platform task snapshot object entirely through reflection, so the same code can run on
 * releases whose snapshot class differs. getTaskSnapshotInstance fetches that object from the
 * activity task manager. The instance methods call its getters by name to turn it into a hardware
 * Bitmap or a TaskThumbnailInfo. getScale is the hook that a subclass overrides to derive the
 * scale another way.
 */
package com.android.systemui.shared.recents.system;

import android.app.IActivityTaskManager;
import android.graphics.Bitmap;
import android.graphics.ColorSpace;
import android.graphics.Rect;

import com.android.systemui.shared.recents.model.TaskThumbnailInfo;
import com.miui.launcher.utils.ReflectUtils;

import miui.app.ActivityTaskManagerExpose;

/**
 * A task snapshot of Android Q and R (ActivityManager.TaskSnapshot, which later platforms lack, so
 * it is read through reflection); a null argument makes getBitmap and getTaskThumbnailInfo return null.
 */
public class TaskSnapshotCompatVQ implements ITaskSnapshot {

    private Object mTaskSnapshot;

    public TaskSnapshotCompatVQ(Object taskSnapshot) {
        mTaskSnapshot = taskSnapshot;
    }

    protected static Object getTaskSnapshotInstance(int taskID) {
        Object snapshot = null;
        try {
            IActivityTaskManager iActivityTaskManager =
                    (IActivityTaskManager) ActivityTaskManagerExpose.getService().unbox();
            // getTaskSnapshot is invoked with the task id and the from-disk flag; any failure is
            // printed and null is returned.
            snapshot = ReflectUtils.invokeObject(IActivityTaskManager.class, iActivityTaskManager,
                    "getTaskSnapshot", Object.class, new Class<?>[]{int.class, boolean.class}, taskID,
                    TaskSnapshotManager.SUPPORT_SNAPSHOTS_FROM_DISK);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return snapshot;
    }

    @Override
    public Bitmap getBitmap() {
        Bitmap bitmap = null;
        Object buffer = call(mTaskSnapshot, "getSnapshot", Object.class);
        // A null snapshot or a null buffer yields a null bitmap.
        if (mTaskSnapshot == null || buffer == null) return bitmap;
        try {
            // wrapHardwareBuffer is looked up with the buffer's runtime class and given the
            // snapshot's colour space; any failure is swallowed and null is returned.
            bitmap = ReflectUtils.callStaticMethod(Bitmap.class, Bitmap.class, "wrapHardwareBuffer",
                    new Class<?>[]{buffer.getClass(), ColorSpace.class}, buffer,
                    call(mTaskSnapshot, "getColorSpace", ColorSpace.class));
        } catch (Exception e) {
        }
        return bitmap;
    }

    @Override
    public TaskThumbnailInfo getTaskThumbnailInfo() {
        if (mTaskSnapshot == null) return null;
        TaskThumbnailInfo thumbnail = new TaskThumbnailInfo();
        Object buffer = call(mTaskSnapshot, "getSnapshot", Object.class);
        // Width and height come from the buffer; the remaining values come from the snapshot
        // itself.
        thumbnail.taskWidth = call(buffer, "getWidth", Integer.class);
        thumbnail.taskHeight = call(buffer, "getHeight", Integer.class);
        thumbnail.screenOrientation = call(mTaskSnapshot, "getOrientation", Integer.class);
        thumbnail.insets = call(mTaskSnapshot, "getContentInsets", Rect.class);
        thumbnail.systemUiVisibility = call(mTaskSnapshot, "getSystemUiVisibility", Integer.class);
        thumbnail.mWindowMod = call(mTaskSnapshot, "getWindowingMode", Integer.class);
        // The buffer height is passed on for subclasses; this class ignores it and returns the
        // snapshot's own getScale value.
        thumbnail.scale = getScale(mTaskSnapshot,thumbnail.taskHeight);
       return thumbnail;
    }


    protected float getScale(Object snapshot, int dbHeight) {
        return call(mTaskSnapshot, "getScale", Float.class);
    }

    /** Calls a getter of the snapshot (or its buffer) that the running platform has. */
    protected static <T> T call(Object target, String getter, Class<T> type) {
        return ReflectUtils.callObjectMethod(target, type, getter);
    }

}
