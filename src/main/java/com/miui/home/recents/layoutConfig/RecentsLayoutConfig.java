/*
 * Contract for one recents layout, given as gap and padding fractions, flags, a count and a scale
 * that callers read.
 */
package com.miui.home.recents.layoutConfig;

public interface RecentsLayoutConfig {

    float getHorizontalGapFraction();
    float getVerticalGapFraction();
    float getTaskStackViewPaddingTopFraction();
    float getTaskStackViewPaddingBottomFraction();
    float getTaskStackViewPaddingLeftFraction();
    float getTaskStackViewPaddingRightFraction();
    /**
     * Used only when isAdjustTaskStackViewPaddingTopWhenOnlyOne is true; no shown config overrides
     * 0.268.
     */
    default float getTaskStackViewPaddingTopWhenOnlyOne() {
        return 0.268f;
    }
    boolean isUseFixLeftOrRightPadding();
    int getCustomNum();
    float getTaskViewScaleBiggerWhenOnlyOne();
    /**
     * PadHorizontalScrollConfig and its subclasses return true; every other shown config keeps
     * false.
     */
    default boolean isAdjustTaskStackViewPaddingTopWhenOnlyOne() {
        return false;
    }
    boolean isZoomInTaskViewWhenOnlyOne();
}
