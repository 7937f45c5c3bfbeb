/*
 * Supplies horizontal-stack fractions. The portrait vertical center is computed at call time from
 * launcher and recents singletons, so it can change between calls. The paddings and gap switch on
 * the multi-window flag, and the scales are fixed per orientation.
 */
package com.miui.home.recents.layoutconfig;

import com.miui.home.launcher.Application;
import com.miui.home.recents.RecentsSoscController;
import com.miui.home.recents.views.TaskStackViewsAlgorithmHorizontal;

public class TaskStackLayoutConfig implements TaskStackViewsAlgorithmHorizontal.IHorizontalLayoutConfig {
    @Override
    public float getTaskViewCenterYInWindowFraction() {
        // Slightly higher outside fold large screen mode when the predicted state is 0
        if (!Application.getInstance().isInFoldLargeScreenMode() &&
                RecentsSoscController.getInstance().getRecentStateHelp().getPredictState() == 0) {
            // Both conditions must hold for this branch: a predicted state of 0 outside fold large
            // screen mode yields 0.455.
            return 0.455f;
        }
        // This value is used in fold large screen mode, or when the predicted state is anything
        // other than 0.
        return 0.5f;
    }

    @Override
    public float getLeftPaddingInWindowFraction(boolean isMultiWindowMode) {
        return isMultiWindowMode ? 0.26f : 0.228f;
    }

    @Override
    public float getRightPaddingInWindowFraction(boolean isMultiWindowMode) {
        return isMultiWindowMode ? 0.26f : 0.228f;
    }

    @Override
    public float getHorizontalGapInWindowFraction(boolean isMultiWindowMode) {
        return isMultiWindowMode ? 0.012f : 0.026f;
    }

    @Override
    public float getTaskViewScale() {
        // The portrait scale is 0.7, while landscape uses 0.5 with a center of 0.45.
        return 0.7f;
    }

    @Override
    public float getTaskViewCenterYInWindowFractionForLandscape() {
        return 0.45f;
    }

    @Override
    public float getTaskViewScaleForLandscape() {
        return 0.5f;
    }
}
