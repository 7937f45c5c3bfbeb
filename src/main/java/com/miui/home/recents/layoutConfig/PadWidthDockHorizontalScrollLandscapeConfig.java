/*
 * Replaces all six fractions of PadHorizontalScrollLandscapeConfig for the dock landscape case,
 * keeping only the inherited flags, getCustomNum and 1.1 zoom. The top padding drops to 0.1 and
 * the bottom padding grows to 0.22.
 */
package com.miui.home.recents.layoutConfig;

public class PadWidthDockHorizontalScrollLandscapeConfig extends PadHorizontalScrollLandscapeConfig{

    @Override
    public float getHorizontalGapFraction() {
        return 0.026f;
    }

    @Override
    public float getVerticalGapFraction() {
        return 0.036f;
    }

    @Override
    public float getTaskStackViewPaddingBottomFraction() {
        return 0.22f;
    }

    /**
     * Left 0.031 and right 0.034 differ; no other shown config has unequal side fractions.
     */
    @Override
    public float getTaskStackViewPaddingLeftFraction() {
        return 0.031f;
    }

    @Override
    public float getTaskStackViewPaddingRightFraction() {
        return 0.034f;
    }

    @Override
    public float getTaskStackViewPaddingTopFraction() {
        return 0.1f;
    }



}
