/*
 * Frame layout whose child-visibility callback only forwards to the base implementation, so
 * subclasses have a place to react when a child's visibility changes.
 */
package com.miui.launcher.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class HideExposeFrameLayout extends FrameLayout {

    public HideExposeFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onChildVisibilityChanged(View child, int oldVisibility, int newVisibility) {
        super.onChildVisibilityChanged(child, oldVisibility, newVisibility);
    }
}
