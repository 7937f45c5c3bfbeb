/*
 * Supplies horizontal-stack fractions in which only the gap reacts to multi-window mode; every
 * other value is constant.
 */
package com.miui.home.recents.layoutconfig;

import com.miui.home.recents.views.TaskStackViewsAlgorithmHorizontal;

public class TaskOuterHorizonalLayoutConfig implements TaskStackViewsAlgorithmHorizontal.IHorizontalLayoutConfig {
    @Override
    public float getLeftPaddingInWindowFraction(boolean isMultiWindowMode) {
        // Padding ignores the multi-window flag, and left and right both return 0.222.
        return 0.222f;
    }

    @Override
    public float getRightPaddingInWindowFraction(boolean isMultiWindowMode) {
        return 0.222f;
    }

    @Override
    public float getHorizontalGapInWindowFraction(boolean isMultiWindowMode) {
        // The gap returns 0.016 in multi-window mode and 0.038 otherwise.
        return isMultiWindowMode ? 0.016f : 0.038f;
    }

    @Override
    public float getTaskViewCenterYInWindowFraction() {
        return 0.529f;
    }

    @Override
    public float getTaskViewScale() {
        return 0.556f;
    }

    @Override
    public float getTaskViewCenterYInWindowFractionForLandscape() {
        return 0.453f;
    }

    @Override
    public float getTaskViewScaleForLandscape() {
        return 0.493f;
    }
}
