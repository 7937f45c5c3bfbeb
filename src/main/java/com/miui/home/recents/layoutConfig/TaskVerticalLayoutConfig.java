/*
 * Gives vertical stack ratios. The top ratio depends on the multi-window flag, the task index and
 * whether the device is a fold, while the bottom and gap ratios are constant.
 */
package com.miui.home.recents.layoutconfig;

import com.miui.home.common.utils.DeviceTypeUtils;
import com.miui.home.recents.views.TaskStackViewsAlgorithmVertical;

public class TaskVerticalLayoutConfig implements TaskStackViewsAlgorithmVertical.IVerticalLayoutConfig {
    @Override
    public float getTopRatio(boolean isMultiWindowMode, int index) {
        if (isMultiWindowMode) {
            return 0.60f;
        } else {
            if (index <= 2) {
                return 0.62f;
            } else {
                // This applies outside multi-window mode for indexes above 2: fold devices get
                // 0.374 and others 0.56, while indexes 0 to 2 share 0.62.
                return DeviceTypeUtils.IS_FOLD_DEVICE ? 0.374f : 0.56f;
            }
        }
    }

    @Override
    public float getBottomRatio() {
        return 0.4f;
    }

    @Override
    public float getVerticalGapFraction() {
        return 1;
    }
}
