package com.miui.home.recents.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The frame layout under the task views, whose size the stack view sets to the task rect. */
public class FixedSizeFrameLayout extends FrameLayout {
    public FixedSizeFrameLayout(Context context) {
        super(context);
    }

    public FixedSizeFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedSizeFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FixedSizeFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
