/*
 * Derives the thumbnail scale from the buffer height divided by the snapshot's task height.
 */
package com.android.systemui.shared.recents.system;

import android.graphics.Point;

import com.miui.launcher.utils.ReflectUtils;

public class TaskSnapshotCompatVR extends TaskSnapshotCompatVQ {

    public TaskSnapshotCompatVR(Object taskSnapshot) {
        super(taskSnapshot);
    }

    @Override
    protected float getScale(Object snapshot, int dbHeight) {
        Point size = ReflectUtils.callObjectMethod(snapshot, Point.class, "getTaskSize");
        if (size == null || size.y == 0) {
            return 1.0f;
        }
        // For example, a 1200-pixel buffer of a 2400-pixel task gives 0.5.
        return (float) dbHeight / (float) size.y;
    }

}
