/*
 * Shared base for the Pad horizontal-scroll layouts: fixed side padding on and getCustomNum 2. The
 * only-one hooks turn on zoom with a 1.1 scale and the top-padding adjustment, which uses the
 * interface default of 0.268. Subclasses supply all six gap and padding fractions.
 */
package com.miui.home.recents.layoutConfig;

public abstract class PadHorizontalScrollConfig implements RecentsLayoutConfig {

    @Override
    public boolean isUseFixLeftOrRightPadding() {
        return true;
    }

    @Override
    public int getCustomNum() {
        return 2;
    }

    @Override
    public float getTaskViewScaleBiggerWhenOnlyOne() {
        return 1.1f;
    }

    @Override
    public boolean isAdjustTaskStackViewPaddingTopWhenOnlyOne() {
        return true;
    }

    @Override
    public boolean isZoomInTaskViewWhenOnlyOne() {
        return true;
    }
}
