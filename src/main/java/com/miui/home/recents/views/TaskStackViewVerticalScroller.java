package com.miui.home.recents.views;

import android.content.Context;

/** Scroller of the vertical grid: y scrolls freely, resting wherever it stops within bounds. */
public class TaskStackViewVerticalScroller extends TaskStackViewScroller {
    public TaskStackViewVerticalScroller(Context context, TaskStackViewScrollerCallback cb,
            TaskStackLayoutAlgorithm layoutAlgorithm) {
        super(context, cb, layoutAlgorithm);
    }

    @Override
    protected boolean isHorizontalScroll() {
        return false;
    }

    @Override
    public float getNearestMotionlessScrollP(float scroll) {
        return getBoundedStackScroll(scroll);
    }
}
