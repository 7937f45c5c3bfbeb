package com.miui.home.recents.views;

import android.content.Context;

/** Scroller of the stacked layout: x moves the cards through the stack, one card at a time. */
public class TaskStackViewStackScroller extends TaskStackViewScroller {
    public TaskStackViewStackScroller(Context context, TaskStackViewScrollerCallback cb,
            TaskStackLayoutAlgorithm layoutAlgorithm) {
        super(context, cb, layoutAlgorithm);
    }

    @Override
    protected boolean isHorizontalScroll() {
        return true;
    }

    @Override
    public float getNearestMotionlessScrollP(float scroll) {
        return getBoundedStackScroll(snapToTaskPosition(scroll));
    }

    /** Pulling the front card this far to the right leaves recents. */
    @Override
    public float getExitRecentOverscrollThreshold() {
        return 0.5f;
    }
}
