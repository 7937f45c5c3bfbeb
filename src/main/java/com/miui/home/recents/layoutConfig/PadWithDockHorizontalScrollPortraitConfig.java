/*
 * Replaces all six fractions of PadHorizontalScrollPortraitConfig for the dock portrait case: 0.04
 * and 0.048 gaps, 0.1 top, 0.22 bottom, 0.053 sides. Flags, getCustomNum and zoom are inherited.
 */
package com.miui.home.recents.layoutConfig;

public class PadWithDockHorizontalScrollPortraitConfig extends PadHorizontalScrollPortraitConfig {

    @Override
    public float getHorizontalGapFraction() {
        return 0.04f;
    }

    @Override
    public float getVerticalGapFraction() {
        return 0.048f;
    }

    /**
     * 0.22 is the same bottom fraction the dock landscape config uses.
     */
    @Override
    public float getTaskStackViewPaddingBottomFraction() {
        return 0.22f;
    }

    @Override
    public float getTaskStackViewPaddingLeftFraction() {
        return 0.053f;
    }

    @Override
    public float getTaskStackViewPaddingRightFraction() {
        return 0.053f;
    }

    @Override
    public float getTaskStackViewPaddingTopFraction() {
        return 0.1f;
    }


}
