/*
 * Shared base for the phone vertical-scroll layouts: fixed side padding on and getCustomNum 2,
 * with zoom off when only one task is shown. Subclasses give the gaps, top and bottom.
 */
package com.miui.home.recents.layoutConfig;

public abstract class PhoneVerticalScrollConfig implements RecentsLayoutConfig {

    @Override
    public boolean isUseFixLeftOrRightPadding() {
        return true;
    }

    @Override
    public int getCustomNum() {
        return 2;
    }

    @Override
    public float getTaskStackViewPaddingLeftFraction() {
        // The side padding follows the horizontal gap, so for example a 0.044 gap also gives 0.044
        // left and right; subclasses may override this.
        return this.getHorizontalGapFraction();
    }

    @Override
    public float getTaskStackViewPaddingRightFraction() {
        return this.getHorizontalGapFraction();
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
