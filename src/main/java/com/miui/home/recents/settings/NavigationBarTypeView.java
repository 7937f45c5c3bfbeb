package com.miui.home.recents.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * One choice of the navigation bar type (keys or full-screen gestures); tapping picks it, and its
 * selected state shows through its children's drawable states.
 */
public class NavigationBarTypeView extends LinearLayout {
    public NavigationBarTypeView(Context context) {
        this(context, null);
    }

    public NavigationBarTypeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationBarTypeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setClickable(true);
        setFocusable(true);
    }
}
