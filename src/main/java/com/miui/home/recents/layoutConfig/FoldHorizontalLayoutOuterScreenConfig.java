/*
 * Gives the outer-screen horizontal-scroll layout a 0.2 fraction on all four padding sides and a
 * 0.035 gap; getCustomNum 1, vertical gap 0 and the only-one settings are inherited from
 * PhoneHorizontalScrollConfig.
 */
package com.miui.home.recents.layoutConfig;

public class FoldHorizontalLayoutOuterScreenConfig extends PhoneHorizontalScrollConfig {

    @Override
    public float getHorizontalGapFraction() {
        return 0.035f;
    }

    @Override
    public float getTaskStackViewPaddingBottomFraction() {
        return 0.2f;
    }

    @Override
    public float getTaskStackViewPaddingLeftFraction() {
        return 0.2f;
    }

    @Override
    public float getTaskStackViewPaddingRightFraction() {
        return 0.2f;
    }

    @Override
    public float getTaskStackViewPaddingTopFraction() {
        return 0.2f;
    }


    /**
     * Turned on against the parent's false, to go with the 0.2 side paddings instead of 0.
     */
    @Override
    public boolean isUseFixLeftOrRightPadding() {
        return true;
    }
}
