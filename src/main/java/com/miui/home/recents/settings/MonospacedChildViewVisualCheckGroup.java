/*
 * Gives every child the same exact width, the group's width minus horizontal padding split evenly,
 * and takes the group's height from the first child plus vertical padding.
 */
package com.miui.home.recents.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import miuix.visual.check.VisualCheckGroup;

public class MonospacedChildViewVisualCheckGroup extends VisualCheckGroup {
    public MonospacedChildViewVisualCheckGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        // Integer division drops any remainder: a 1000-pixel width with 20 pixels of padding on
        // each side and 3 children gives each child 320.
        int availableWidth =
                (MeasureSpec.getSize(widthMeasureSpec) - getPaddingStart() - getPaddingEnd())
                        / count;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            measureChild(
                    child,
                    MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.EXACTLY),
                    heightMeasureSpec);
        }

        // Only the first child's measured height is used, so taller children do not raise the
        // group's height.
        setMeasuredDimension(
                widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(
                        getPaddingTop()
                                + getPaddingBottom()
                                + getChildAt(0).getMeasuredHeight(),
                        MeasureSpec.EXACTLY));
    }
}
