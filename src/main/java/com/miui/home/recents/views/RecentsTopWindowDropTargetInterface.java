package com.miui.home.recents.views;

import android.app.ActivityManager;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;

public interface RecentsTopWindowDropTargetInterface {
    void initDropTarget(boolean z, boolean z2);

    void onDrop(RectF rectF, ActivityManager.RunningTaskInfo runningTaskInfo);

    void onHover(float f, float f2);

    void onNear(float f, float f2);

    void onShow(boolean z);

    void resetDropTarget();

    void updateDropTargetConfiguration();

    default void setViewTranslationNoAnim(View view, float f, float f2) {
        view.animate().cancel();
        view.setTranslationX(f);
        view.setTranslationY(f2);
    }

    /**
     * Duration scales with the distance left over the full span, capped at 250 ms; a zero span
     * gives 0 on that axis.
     */
    default void setViewTranslationWithAnim(View view, float f, float f2, float f3, float f4, Interpolator interpolator) {
        if (view.getTranslationX() != f || view.getTranslationY() != f2) {
            long j;
            // For example, moving 50 px out of a 100 px span gives 125 ms.
            long j2 = f3 == 0.0f ? 0 : (long) Math.abs(((f - view.getTranslationX()) / f3) * 250.0f);
            if (f4 == 0.0f) {
                j = 0;
            } else {
                j = (long) Math.abs(((f2 - view.getTranslationY()) / f4) * 250.0f);
            }
            long min = Math.min(250, Math.max(j2, j));
            view.animate().translationX(f).translationY(f2).setDuration(Math.max(0, min)).setInterpolator(interpolator).start();
            return;
        }
        // Already at the target: stop any running animation and set the values directly.
        setViewTranslationNoAnim(view, f, f2);
    }
}
