/*
 * Sets the fold-landscape vertical-scroll layout: 0.06 horizontal and 0.04 vertical gap, 0.25 top
 * and 0.2 bottom padding. Fixed side padding and getCustomNum 2 come from
 * PhoneVerticalScrollConfig.
 */
package com.miui.home.recents.layoutConfig;

public class FoldVerticalLayoutLandscapeConfig extends PhoneVerticalScrollConfig {

    @Override
    public float getHorizontalGapFraction() {
        return 0.06f;
    }

    @Override
    public float getTaskStackViewPaddingBottomFraction() {
        return 0.2f;
    }

    /**
     * An explicit 0.15 replaces the parent's rule of reusing the horizontal gap, which would give
     * 0.06 here.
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
        return 0.04f;
    }
}
