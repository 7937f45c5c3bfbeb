/*
 * Supplies the Pad landscape horizontal-scroll fractions: 0.029 horizontal and 0.042 vertical gap,
 * 0.186 top and 0.181 bottom padding. Zoom, getCustomNum and fixed side padding come from
 * PadHorizontalScrollConfig.
 */
package com.miui.home.recents.layoutConfig;

public class PadHorizontalScrollLandscapeConfig extends PadHorizontalScrollConfig{

    @Override
    public float getHorizontalGapFraction() {
        return 0.029f;
    }

    @Override
    public float getVerticalGapFraction() {
        return 0.042f;
    }

    @Override
    public float getTaskStackViewPaddingBottomFraction() {
        return 0.181f;
    }

    /**
     * Left and right are both 0.074, so the side padding is even on both sides.
     */
    @Override
    public float getTaskStackViewPaddingLeftFraction() {
        return 0.074f;
    }

    @Override
    public float getTaskStackViewPaddingRightFraction() {
        return 0.074f;
    }

    @Override
    public float getTaskStackViewPaddingTopFraction() {
        return 0.186f;
    }



}
