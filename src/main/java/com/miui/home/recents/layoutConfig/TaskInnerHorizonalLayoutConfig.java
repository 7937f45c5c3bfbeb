/*
 * Supplies horizontal-stack fractions whose paddings depend on the static
 * DeviceConfigs.IS_FOLD_DEVICE2 flag as well as the multi-window flag. The gap, vertical center
 * and scale depend on neither device flag.
 */
package com.miui.home.recents.layoutconfig;

import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.recents.views.TaskStackViewsAlgorithmHorizontal;

public class TaskInnerHorizonalLayoutConfig implements TaskStackViewsAlgorithmHorizontal.IHorizontalLayoutConfig {
    @Override
    public float getLeftPaddingInWindowFraction(boolean isMultiWindowMode) {
        if (DeviceConfigs.IS_FOLD_DEVICE2) {
            // The static flag selects a whole padding set, and left and right differ: non-fold
            // full mode gives 0.051 on the left but 0.134 on the right.
            return isMultiWindowMode ? 0.095f : 0.089f;
        } else {
            return isMultiWindowMode ? 0.070f : 0.051f;
        }
    }

    @Override
    public float getRightPaddingInWindowFraction(boolean isMultiWindowMode) {
        if (DeviceConfigs.IS_FOLD_DEVICE2) {
            return isMultiWindowMode ? 0.099f : 0.095f;
        } else {
            return isMultiWindowMode ? 0.117f : 0.134f;
        }
    }

    @Override
    public float getHorizontalGapInWindowFraction(boolean isMultiWindowMode) {
        return isMultiWindowMode ? 0.027f : 0.03f;
    }

    @Override
    public float getTaskViewCenterYInWindowFraction() {
        return 0.499f;
    }

    @Override
    public float getTaskViewScale() {
        return 0.387f;
    }

    @Override
    public float getTaskViewCenterYInWindowFractionForLandscape() {
        return 0.476f;
    }

    @Override
    public float getTaskViewScaleForLandscape() {
        // This matches the portrait scale of 0.387, so orientation only moves the vertical center
        // from 0.499 to 0.476.
        return 0.387f;
    }
}
