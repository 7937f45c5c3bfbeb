/*
 * Phone portrait vertical scroll: 0.044 horizontal and 0.047 vertical gap, 0.27 top, 0.19 bottom,
 * and sides of 0.044 that follow from the gap.
 */
package com.miui.home.recents.layoutConfig;

public class PhoneVerticalScrollPortraitConfig extends PhoneVerticalScrollConfig{

    @Override
    public float getHorizontalGapFraction() {
        return 0.044f;
    }

    @Override
    public float getVerticalGapFraction() {
        return 0.047f;
    }

    @Override
    public float getTaskStackViewPaddingTopFraction() {
        return 0.27f;
    }

    @Override
    public float getTaskStackViewPaddingBottomFraction() {
        return 0.19f;
    }

}
