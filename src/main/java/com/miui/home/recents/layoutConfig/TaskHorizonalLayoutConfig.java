/*
 * Supplies fixed layout fractions to the horizontal task stack algorithm. The padding and gap
 * getters choose between two constants using the multi-window flag. The vertical-center and scale
 * getters return one constant for portrait and one for landscape.
 */
package com.miui.home.recents.layoutconfig;

import com.miui.home.recents.views.TaskStackViewsAlgorithmHorizontal;

public class TaskHorizonalLayoutConfig implements TaskStackViewsAlgorithmHorizontal.IHorizontalLayoutConfig {
    @Override
    public float getLeftPaddingInWindowFraction(boolean isMultiWindowMode) {
        // Left and right padding return identical values in both modes, so the two sides stay
        // equal only if both methods are edited together.
        return isMultiWindowMode ? 0.26f : 0.228f;
    }

    @Override
    public float getRightPaddingInWindowFraction(boolean isMultiWindowMode) {
        return isMultiWindowMode ? 0.26f : 0.228f;
    }

    @Override
    public float getHorizontalGapInWindowFraction(boolean isMultiWindowMode) {
        // The gap shrinks from 0.026 to 0.012 in multi-window mode.
        return isMultiWindowMode ? 0.012f : 0.026f;
    }

    @Override
    public float getTaskViewCenterYInWindowFraction() {
        return 0.52f;
    }

    @Override
    public float getTaskViewScale() {
       return 0.544f;
    }

    @Override
    public float getTaskViewCenterYInWindowFractionForLandscape() {
        return 0.45f;
    }

    @Override
    public float getTaskViewScaleForLandscape() {
        return 0.48f;
    }
}
