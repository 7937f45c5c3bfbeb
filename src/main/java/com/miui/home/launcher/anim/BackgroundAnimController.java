package com.miui.home.launcher.anim;

import android.graphics.Canvas;

/**
 * Draws the animated background of a view.
 */
public interface BackgroundAnimController {
    void drawBackground(Canvas canvas);
}
