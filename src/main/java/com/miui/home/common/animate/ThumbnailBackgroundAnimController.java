/*
 * Base for controllers that paint a background for one fixed target view. Subclasses supply the
 * color refresh, the background-type switching and the drawing.
 */
package com.miui.home.common.animate;

import android.graphics.Canvas;
import android.view.View;

import com.miui.home.launcher.anim.BackgroundType;

public abstract class ThumbnailBackgroundAnimController {

    public ThumbnailBackgroundAnimController(View targetView) {
        mTargetView = targetView;
    }

    /**
     * Set once in the constructor and never reassigned.
     */
    public final View mTargetView;

    //更新背景颜色
    public abstract void updateColor();

    //更新背景
    public abstract void updateBackground(BackgroundType backgroundType, boolean shouldCover);

    //画通用的背景
    public abstract void drawBackground(Canvas canvas);

}
