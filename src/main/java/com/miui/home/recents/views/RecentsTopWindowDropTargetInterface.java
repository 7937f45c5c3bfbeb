/*
 * Defines the callbacks each top-window drop target answers to, plus two default helpers that move
 * a view either at once or with an animation whose length scales with distance.
 */
package com.miui.home.recents.views;

import android.app.ActivityManager;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;

public interface RecentsTopWindowDropTargetInterface {
    void initDropTarget(boolean isSupportMiniSmallWindow, boolean isSupportWorldcirculate);

    void onDrop(RectF rectF, ActivityManager.RunningTaskInfo runningTaskInfo);

    void onHover(float hoverDistanceScale, float cropScale);

    void onNear(float nearDistanceScale, float cropScale);

    void onShow(boolean isAnim);

    void resetDropTarget();

    void updateDropTargetConfiguration();

    default void setViewTranslationNoAnim(View view, float transX, float transY) {
        view.animate().cancel();
        view.setTranslationX(transX);
        view.setTranslationY(transY);
    }

    /**
     * Each axis takes the share of its span still to travel times 250 ms, and the longer axis
     * wins, capped at 250 ms; moving from 0 to 30 with spanY 60 takes 125 ms. A zero span gives
     * that axis no duration, and a view already at the target has any running animation cancelled.
     */
    default void setViewTranslationWithAnim(View view, float transX, float transY, float spanX, float spanY, Interpolator interpolator) {
        if (view.getTranslationX() != transX || view.getTranslationY() != transY) {
            long durationY;
            long durationX = spanX == 0.0f ? 0 : (long) Math.abs(((transX - view.getTranslationX()) / spanX) * 250.0f);
            if (spanY == 0.0f) {
                durationY = 0;
            } else {
                durationY = (long) Math.abs(((transY - view.getTranslationY()) / spanY) * 250.0f);
            }
            long min = Math.min(250, Math.max(durationX, durationY));
            view.animate().translationX(transX).translationY(transY).setDuration(Math.max(0, min)).setInterpolator(interpolator).start();
            return;
        }
        setViewTranslationNoAnim(view, transX, transY);
    }
}
