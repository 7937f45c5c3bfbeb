/*
 * Constant vertical ratios for landscape. The top ratio ignores both the flag and the index, so
 * every task gets 0.506.
 */
package com.miui.home.recents.layoutconfig;

import com.miui.home.recents.views.TaskStackViewsAlgorithmVertical;

public class TaskInnerVerticalLayoutWhenLandscapeConfig implements TaskStackViewsAlgorithmVertical.IVerticalLayoutConfig {
    @Override
    public float getTopRatio(boolean isMultiWindowMode, int index) {
        return 0.506f;
    }

    @Override
    public float getBottomRatio() {
        return 0.5f;
    }

    @Override
    public float getVerticalGapFraction() {
        return 1.0f;
    }

}
