package com.miui.home.recents.util;

/**
 * Watches a changing value (a swipe distance) against a range [min, max] and reports each time it
 * enters or leaves it; the first value is reported through onInitValue.
 */
public class InOutRangeDetector {
    private final float mMin;
    private final float mMax;
    private Boolean mInRange;

    public InOutRangeDetector(float min, float max) {
        mMin = min;
        mMax = max;
    }

    public void onChange(float value) {
        boolean inRange = value >= mMin && value <= mMax;
        if (mInRange == null) {
            mInRange = inRange;
            onInitValue(inRange);
            return;
        }
        if (inRange != mInRange) {
            mInRange = inRange;
            if (inRange) {
                onInRange();
            } else {
                onOutRange();
            }
        }
    }

    /** The first value's state; nothing is reported for it unless a subclass does. */
    public void onInitValue(boolean inRange) {
    }

    public void onInRange() {
    }

    public void onOutRange() {
    }
}
