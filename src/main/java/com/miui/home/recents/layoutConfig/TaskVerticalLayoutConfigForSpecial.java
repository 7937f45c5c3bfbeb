/*
 * Gives vertical stack ratios in which only the multi-window flag affects the top ratio (0.60
 * versus 0.456). The bottom ratio is 0.4 and the gap is 0.7.
 */
package com.miui.home.recents.layoutconfig;

import android.util.Log;

import com.miui.home.common.utils.DeviceTypeUtils;
import com.miui.home.recents.views.TaskStackViewsAlgorithmVertical;

public class TaskVerticalLayoutConfigForSpecial implements TaskStackViewsAlgorithmVertical.IVerticalLayoutConfig {

    private static final String TAG = "TaskStackViewsAlgorithmVertical";

    @Override
    public float getTopRatio(boolean isMultiWindowMode, int index) {
        // This logs on every call. The index appears only in this message and never changes the
        // returned ratio.
        Log.d(TAG, "real getTopRatio multiWindowMode:" + isMultiWindowMode + index + ",isSpecialDevice:" + DeviceTypeUtils.isSpecialDevice());
        if (isMultiWindowMode) {
            return 0.60f;
        } else {
            return 0.456f;
        }
    }

    @Override
    public float getBottomRatio() {
        return 0.4f;
    }

    @Override
    public float getVerticalGapFraction() {
        return 0.7f;
    }
}
