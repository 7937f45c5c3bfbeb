/*
 * Sets the fold-portrait vertical-scroll layout: 0.07 horizontal and 0.05 vertical gap, 0.25 top,
 * 0.2 bottom and 0.15 on each side, with PhoneVerticalScrollConfig supplying the rest.
 */
package com.miui.home.recents.layoutConfig;

public class FoldVerticalLayoutPortraitConfig extends PhoneVerticalScrollConfig {

    @Override
    public float getHorizontalGapFraction() {
        return 0.07f;
    }

    @Override
    public float getTaskStackViewPaddingBottomFraction() {
        return 0.2f;
    }

    /**
     * 0.15, not the 0.07 horizontal gap that the parent would reuse for each side.
     */
    @Override
    public float getTaskStackViewPaddingLeftFraction() {
        return 0.15f;
    }

    @Override
    public float getTaskStackViewPaddingRightFraction() {
        return 0.15f;
    }

    @Override
    public float getTaskStackViewPaddingTopFraction() {
        return 0.25f;
    }

    @Override
    public float getVerticalGapFraction() {
        return 0.05f;
    }
}
