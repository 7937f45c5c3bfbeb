/*
 * Describes one gesture pattern (a touch region, finger count, swipe direction and optional input
 * source) and tests a touch against it.
 */
package com.miui.home.recents;

import android.graphics.RectF;

public class GestureOperation {
    private int mPointerNum;
    private int mSwipeDirection;
    private RectF mTouchRegion;
    /**
     * The value -1, set by the three-argument constructor, matches any source.
     */
    private int mTouchSource;

    public GestureOperation(RectF touchRegion, int pointerNum, int swipeDirection) {
        this.mTouchRegion = touchRegion;
        this.mPointerNum = pointerNum;
        this.mSwipeDirection = swipeDirection;
        this.mTouchSource = -1;
    }

    public GestureOperation(RectF touchRegion, int pointerNum, int swipeDirection, int touchSource) {
        this.mTouchRegion = touchRegion;
        this.mPointerNum = pointerNum;
        this.mSwipeDirection = swipeDirection;
        this.mTouchSource = touchSource;
    }

    public boolean match(float x, float y, int pointerNum, int swipeDirection, int touchSource) {
        // A match needs all four conditions: the point inside the region, an equal finger count,
        // an equal direction and a matching source. For example, source 2 matches an operation
        // built with -1 or 2, but not one built with 3.
        if (mTouchRegion.contains(x, y) && pointerNum == this.mPointerNum && swipeDirection == this.mSwipeDirection && isTouchSourceMatch(touchSource)) {
            return true;
        }
        return false;
    }

    public boolean isTouchSourceMatch(int touchSource) {
        return this.mTouchSource == -1 || this.mTouchSource == touchSource;
    }

    /**
     * Checks only the region, ignoring finger count, direction and source.
     */
    public boolean matchRegion(float x, float y) {
        return this.mTouchRegion.contains(x, y);
    }

    @Override
    public String toString() {
        return "GestureOperation{mTouchRegion=" + this.mTouchRegion + ", mPointerNum=" + this.mPointerNum + ", mSwipeDirection=" + this.mSwipeDirection + '}';
    }
}
