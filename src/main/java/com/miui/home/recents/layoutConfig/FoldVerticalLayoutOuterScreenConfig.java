/*
 * Sets the outer-screen vertical-scroll layout: 0.05 for both gaps and both sides, 0.25 top and
 * 0.2 bottom. getCustomNum 2 and fixed side padding are inherited.
 */
package com.miui.home.recents.layoutConfig;

public class FoldVerticalLayoutOuterScreenConfig extends PhoneVerticalScrollConfig {

    @Override
    public float getHorizontalGapFraction() {
        return 0.05f;
    }

    @Override
    public float getTaskStackViewPaddingBottomFraction() {
        return 0.2f;
    }

    /**
     * Equal to getHorizontalGapFraction, so this override gives the same 0.05 the parent rule
     * would.
     */
    @Override
    public float getTaskStackViewPaddingLeftFraction() {
        return 0.05f;
    }

    @Override
    public float getTaskStackViewPaddingRightFraction() {
        return 0.05f;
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
