/*
 * Holds the fold-landscape horizontal-scroll fractions: 0.03 gap, 0.25 top, 0.3 bottom and 0.13 on
 * each side, the same values as FoldHorizontalLayoutPortraitConfig; getCustomNum, vertical gap and
 * the only-one settings come from PhoneHorizontalScrollConfig.
 */
package com.miui.home.recents.layoutConfig;

public class FoldHorizontalLayoutLandscapeConfig extends PhoneHorizontalScrollConfig {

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
     * True, overriding the parent's false, to go with side fractions of 0.13 instead of the
     * parent's 0.
     */
    @Override
    public boolean isUseFixLeftOrRightPadding() {
        return true;
    }
}
