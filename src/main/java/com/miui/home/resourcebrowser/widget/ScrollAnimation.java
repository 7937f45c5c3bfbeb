/*
 * An Animation that, over 300 ms, moves the owner's scroll container vertically from one offset to
 * another.
 */
package com.miui.home.resourcebrowser.widget;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Scrolls the screen view's scroll container from one position to another.
 */
class ScrollAnimation extends Animation {
    final ScrollableScreenView owner;
    private final int mFromY;
    private final int mToY;

    ScrollAnimation(ScrollableScreenView view, int fromY, int toY) {
        owner = view;
        mFromY = fromY;
        mToY = toY;
        setDuration(300);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The horizontal offset is kept; going from 0 to 600 at interpolated time 0.5 scrolls the
        // container to 300.
        owner.scrollView.scrollTo(owner.scrollView.getScrollX(),
                Math.round(mFromY + (mToY - mFromY) * interpolatedTime));
    }
}
