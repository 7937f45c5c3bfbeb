/*
 * Supplies the Pad portrait horizontal-scroll fractions: 0.048 horizontal and 0.041 vertical gap,
 * 0.154 top and 0.147 bottom. Zoom, getCustomNum and fixed side padding come from
 * PadHorizontalScrollConfig.
 */
package com.miui.home.recents.layoutConfig;

public class PadHorizontalScrollPortraitConfig extends PadHorizontalScrollConfig {

    @Override
    public float getHorizontalGapFraction() {
        return 0.048f;
    }

    @Override
    public float getVerticalGapFraction() {
        return 0.041f;
    }

    @Override
    public float getTaskStackViewPaddingBottomFraction() {
        return 0.147f;
    }

    /**
     * Left and right are both 0.094, wider than the landscape 0.074.
     */
    @Override
    public float getTaskStackViewPaddingLeftFraction() {
        return 0.094f;
    }

    @Override
    public float getTaskStackViewPaddingRightFraction() {
        return 0.094f;
    }

    @Override
    public float getTaskStackViewPaddingTopFraction() {
        return 0.154f;
    }


}
