package com.miui.home.recents.views;

import android.content.Context;

/** Scroller of the horizontal row: x scrolls, and the row rests with a task at each place. */
public class TaskStackViewHorizontalScroller extends TaskStackViewScroller {
    public TaskStackViewHorizontalScroller(Context context, TaskStackViewScrollerCallback cb,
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
}
