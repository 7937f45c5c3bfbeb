package com.miui.home.recents.layoutconfig;

import com.miui.home.recents.views.TaskStackViewsAlgorithmVertical;

/**
 * Landscape counterpart of the special-device vertical config: a lower top ratio, since the
 * window is short, and the same tight gap.
 */
public class TaskVerticalLayoutLandscapeConfigForSpecial implements TaskStackViewsAlgorithmVertical.IVerticalLayoutConfig {
    @Override
    public float getTopRatio(boolean isMultiWindowMode, int index) {
        return isMultiWindowMode ? 0.30f : 0.22f;
    }

    @Override
    public float getBottomRatio() {
        return 0.5f;
    }

    @Override
    public float getVerticalGapFraction() {
        return 0.7f;
    }
}
