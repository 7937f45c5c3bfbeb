/*
 * Supplies constant horizontal-stack fractions: padding and gap switch on the multi-window flag,
 * and center and scale have separate portrait and landscape values.
 */
package com.miui.home.recents.layoutconfig;

import com.miui.home.recents.views.TaskStackViewsAlgorithmHorizontal;

public class TaskHorizonalLayoutConfigForSpecial implements TaskStackViewsAlgorithmHorizontal.IHorizontalLayoutConfig {
    @Override
    public float getLeftPaddingInWindowFraction(boolean isMultiWindowMode) {
        // Multi-window mode returns 0.226 and full mode 0.222; the right padding below mirrors
        // these numbers.
        return isMultiWindowMode ? 0.226f : 0.222f;
    }

    @Override
    public float getRightPaddingInWindowFraction(boolean isMultiWindowMode) {
        return isMultiWindowMode ? 0.226f : 0.222f;
    }

    @Override
    public float getHorizontalGapInWindowFraction(boolean isMultiWindowMode) {
        // The gap is narrower in multi-window mode (0.016) than in full mode (0.038).
        return isMultiWindowMode ? 0.016f : 0.038f;
    }

    @Override
    public float getTaskViewCenterYInWindowFraction() {
        return 0.477f;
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
        // Landscape uses a smaller scale (0.502) than portrait (0.556).
        return 0.502f;
    }

}
