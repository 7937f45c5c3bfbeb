/*
 * Gives vertical stack ratios with a fixed bottom ratio of 0.4. Outside multi-window mode the top
 * ratio depends on the index: indexes up to 2 get 0.62, and later ones get 0.582.
 */
package com.miui.home.recents.layoutconfig;

import com.miui.home.recents.views.TaskStackViewsAlgorithmVertical;

public class TaskInnerVerticalLayoutConfig implements TaskStackViewsAlgorithmVertical.IVerticalLayoutConfig {
    @Override
    public float getTopRatio(boolean isMultiWindowMode, int index) {
        if (isMultiWindowMode) {
            return  0.6f;
        } else {
            if (index <= 2) {
                return 0.62f;
            } else {
                return 0.582f;
            }
        }
    }

    @Override
    public float getBottomRatio() {
        return 0.4f;
    }
}
