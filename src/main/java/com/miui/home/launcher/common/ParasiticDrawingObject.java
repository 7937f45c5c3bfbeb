package com.miui.home.launcher.common;

import android.graphics.Canvas;

/**
 * Something drawn on top of a host view for a while, for example an animation that outlives the
 * view it started from.
 */
public interface ParasiticDrawingObject {
    /** Draws one frame; returns false once there is nothing more to draw, to be dropped. */
    boolean draw(Canvas canvas);
}
