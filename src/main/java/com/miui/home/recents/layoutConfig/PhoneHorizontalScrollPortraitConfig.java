/*
 * Phone portrait horizontal scroll: 0.026 gap, 0.19 top and 0.227 bottom; the rest comes from
 * PhoneHorizontalScrollConfig.
 */
package com.miui.home.recents.layoutConfig;

public class PhoneHorizontalScrollPortraitConfig extends PhoneHorizontalScrollConfig {

    @Override
    public float getHorizontalGapFraction() {
        return 0.026f;
    }

    @Override
    public float getTaskStackViewPaddingBottomFraction() {
        return 0.227f;
    }

    @Override
    public float getTaskStackViewPaddingTopFraction() {
        return 0.19f;
    }

}
