/*
 * Decides whether an upward fling on the home screen should open global search and, if so, records
 * the gesture and opens the search bar. Every listed condition must hold, so one failing check
 * leaves the fling unhandled.
 */
package com.miui.home.launcher;

import android.content.res.Resources;

import com.android.systemui.shared.recents.sosc.SoscSplitScreenController;

import miui.os.Build;

public class GlobalSearchGestureMonitor {

    protected final int DEFAULT_VERTICAL_GESTURE_CONFIRM_DIST;
    private float mVerticalFlingInvalidateBottomAreaHeight = -1.0f;

    public GlobalSearchGestureMonitor(float invalidateBottomAreaHeight) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        // 手指至少要上滑超过140dp才认为是上滑
        DEFAULT_VERTICAL_GESTURE_CONFIRM_DIST = Math.round(density * 140);
        mVerticalFlingInvalidateBottomAreaHeight = invalidateBottomAreaHeight;
    }

    public void onVerticalFling(BaseLauncher launcher, int velocityY, float downY, float lastY, int screenHeight) {
        // Screen y grows downward, so downY - lastY is the upward travel. With screenHeight 2400
        // and a 200 px excluded strip, the touch must start at y ≤ 2200; a velocityY of -2000
        // passes because only its magnitude is tested.
        if (Math.abs(velocityY) > 1600 && downY <= screenHeight - mVerticalFlingInvalidateBottomAreaHeight
                && downY - lastY > DEFAULT_VERTICAL_GESTURE_CONFIRM_DIST
                && !launcher.getSearchEdgeLayout().isBottomSearchEnable()
                && launcher.getSearchEdgeLayout().isBottomGlobalSearchEnable()
                && !launcher.isDrawerMode()
                && !launcher.isInEditing()
                && !SoscSplitScreenController.getInstance().isHalfSplitMode()
                && !Build.IS_INTERNATIONAL_BUILD) {
            AnalyticalDataCollector.trackVerticalGesture(true);
            launcher.getSearchBarContainer().openSearch("home_up");
        }
    }
}
