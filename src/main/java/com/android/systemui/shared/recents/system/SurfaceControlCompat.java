/*
 * Holds a SurfaceControl that may be null in a public field. Its validity check tolerates null,
 * and its removal first releases the surface and then calls the surface's remove method
 * reflectively.
 */
package com.android.systemui.shared.recents.system;

import android.view.SurfaceControl;

import com.miui.launcher.utils.ReflectUtils;

/**
 * Wrapper for a {@link android.view.SurfaceControl} object used in the compatibility layer.
 */
public class SurfaceControlCompat {

    public SurfaceControl mSurfaceControl;

    public SurfaceControlCompat(SurfaceControl surfaceControl) {
        mSurfaceControl = surfaceControl;
    }

    public boolean isValid() {
        return mSurfaceControl != null && mSurfaceControl.isValid();
    }

    public void remove() {
        if (mSurfaceControl != null) {
            mSurfaceControl.release();
            ReflectUtils.callObjectMethod(mSurfaceControl, void.class, "remove");
        }
    }
}
