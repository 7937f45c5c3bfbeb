/*
 * Shared base for the phone horizontal-scroll layouts, which leaves horizontal gap, top and bottom
 * to subclasses. It sets side paddings and vertical gap to 0, getCustomNum to 1 and fixed side
 * padding off, and it keeps zoom and the top adjustment off when only one task is shown.
 */
package com.miui.home.recents.layoutConfig;

public abstract class PhoneHorizontalScrollConfig implements RecentsLayoutConfig {

    @Override
    public boolean isUseFixLeftOrRightPadding() {
        return false;
    }

    @Override
    public int getCustomNum() {
        return 1;
    }

    /**
     * Zero side fractions go with isUseFixLeftOrRightPadding false; the fold subclasses change
     * both together.
     */
    @Override
    public float getTaskStackViewPaddingLeftFraction() {
        return 0f;
    }

    @Override
    public float getTaskStackViewPaddingRightFraction() {
        return 0f;
    }

    @Override
    public float getVerticalGapFraction() {
        return 0;
    }

    @Override
    public float getTaskViewScaleBiggerWhenOnlyOne() {
        return 0;
    }

    @Override
    public boolean isZoomInTaskViewWhenOnlyOne() {
        return false;
    }
}
