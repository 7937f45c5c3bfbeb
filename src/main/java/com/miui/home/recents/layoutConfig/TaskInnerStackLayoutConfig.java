/*
 * Supplies constant horizontal-stack fractions. The paddings and gap switch on the multi-window
 * flag, and orientation changes nothing.
 */
package com.miui.home.recents.layoutconfig;

import com.miui.home.recents.views.TaskStackViewsAlgorithmHorizontal;

public class TaskInnerStackLayoutConfig implements TaskStackViewsAlgorithmHorizontal.IHorizontalLayoutConfig {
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
    public float getTaskViewCenterYInWindowFraction() {
        // Portrait and landscape share both the center (0.480) and the scale (0.65), so the two
        // orientation getters must be kept in step when edited.
        return 0.480f;
    }

    @Override
    public float getTaskViewScale() {
        return 0.65f;
    }

    @Override
    public float getTaskViewCenterYInWindowFractionForLandscape() {
        return 0.480f;
    }

    @Override
    public float getTaskViewScaleForLandscape() {
        return 0.65f;
    }
}
