/*
 * Phone landscape horizontal scroll: 0.012 gap, 0.22 top and 0.26 bottom, with zero side padding
 * and a vertical gap inherited.
 */
package com.miui.home.recents.layoutConfig;

public class PhoneHorizontalScrollLandscapeConfig extends PhoneHorizontalScrollConfig{

    @Override
    public float getHorizontalGapFraction() {
        return 0.012f;
    }

    @Override
    public float getTaskStackViewPaddingBottomFraction() {
        return 0.26f;
    }

    @Override
    public float getTaskStackViewPaddingTopFraction() {
        return 0.22f;
    }
}
