package com.miui.home.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Base frame layout of the launcher's views: keeps its context and shows the pressed state of
 * children at once, as it never scrolls.
 */
public class LauncherFrameLayout extends FrameLayout {
    protected Context mContext;

    public LauncherFrameLayout(Context context) {
        super(context);
        mContext = context;
    }

    public LauncherFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public LauncherFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }
}
