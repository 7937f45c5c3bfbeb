package com.android.systemui.shared.recents.system;

import android.view.Surface;

/** A surface to draw into, made on a surface control (the floating icon's layer). */
public class SurfaceCompat {
    public final Surface mSurface;

    public SurfaceCompat(SurfaceControlCompat surfaceControl) {
        mSurface = surfaceControl != null && surfaceControl.mSurfaceControl != null
                ? new Surface(surfaceControl.mSurfaceControl) : null;
    }

    public boolean isValid() {
        return mSurface != null && mSurface.isValid();
    }

    public void release() {
        if (mSurface != null) {
            mSurface.release();
        }
    }
}
