/*
 * Phone landscape vertical scroll: 0.02 horizontal and 0.083 vertical gap, 0.255 top, 0.27 bottom,
 * and sides of 0.02 that follow from the gap.
 */
package com.miui.home.recents.layoutConfig;

public class PhoneVerticalScrollLandscapeConfig extends PhoneVerticalScrollConfig{

    @Override
    public float getHorizontalGapFraction() {
        return 0.02f;
    }

    @Override
    public float getVerticalGapFraction() {
        return 0.083f;
    }

    @Override
    public float getTaskStackViewPaddingTopFraction() {
        return 0.255f;
    }

    @Override
    public float getTaskStackViewPaddingBottomFraction() {
        return 0.27f;
    }

}
