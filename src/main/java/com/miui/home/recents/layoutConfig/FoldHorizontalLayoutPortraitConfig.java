/*
 * Holds the fold-portrait horizontal-scroll fractions: 0.03 gap, 0.25 top, 0.3 bottom and 0.13 on
 * each side, the same values as FoldHorizontalLayoutLandscapeConfig; every other setting is
 * inherited from PhoneHorizontalScrollConfig.
 */
package com.miui.home.recents.layoutConfig;

public class FoldHorizontalLayoutPortraitConfig extends PhoneHorizontalScrollConfig {

    @Override
    public float getHorizontalGapFraction() {
        return 0.03f;
    }

    @Override
    public float getTaskStackViewPaddingBottomFraction() {
        return 0.3f;
    }

    @Override
    public float getTaskStackViewPaddingLeftFraction() {
        return 0.13f;
    }

    @Override
    public float getTaskStackViewPaddingRightFraction() {
        return 0.13f;
    }

    @Override
    public float getTaskStackViewPaddingTopFraction() {
        return 0.25f;
    }

    /**
     * True against the parent's false, so the 0.13 side fractions are used instead of the parent's
     * 0.
     */
    @Override
    public boolean isUseFixLeftOrRightPadding() {
        return true;
    }
}
