/*
 * Places its children row by row in a grid of fixed-size cells with configurable gaps. Each
 * child's own measured size is ignored. The column count and cell metrics that onMeasure and
 * onLayout read come from setColumnNum and setLayoutSize.
 */
package com.miui.home.launcher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.miui.home.launcher.DeviceConfig;

public class FixedChildSizeGridView extends FrameLayout {
    private int mColumnNum;
    private int mFoldGap;
    private int mChildWidth;
    private int mChildHeight;
    private int mMiddleGap;

    public FixedChildSizeGridView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setColumnNum(int columnNum) {
        // Kept at 1 or more because it divides the child index in both measuring and layout.
        mColumnNum = Math.max(columnNum, 1);
    }

    public void setLayoutSize(int childWidth, int childHeight, int middleGap, int foldGap) {
        mChildWidth = Math.max(childWidth, 0);
        mChildHeight = Math.max(childHeight, 0);
        mMiddleGap = middleGap;
        mFoldGap = foldGap;
    }

    protected void onMeasure(int widthMeasure, int heightMeasure) {
        // With children, the height is forced to rows of cells plus the gaps between rows, where
        // rows = 1 + (count - 1) / columns. For example, 5 children in 2 columns give 3 rows and 3
        // * childHeight + 2 * middleGap. With no children the parent's spec passes through.
        super.onMeasure(widthMeasure, getChildCount() > 0 ? MeasureSpec.makeMeasureSpec(mChildHeight * (1 + ((getChildCount() - 1) / mColumnNum)) + (mMiddleGap * ((getChildCount() - 1) / mColumnNum)), MeasureSpec.EXACTLY) : heightMeasure);
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left;
        int top;
        for (int index = 0; index < getChildCount(); index++) {
            View childAt = getChildAt(index);
            int row = index / mColumnNum;
            int column = index % mColumnNum;
            if (DeviceConfig.isLayoutRtl()) {
                // In RTL the column is mirrored, so index 0 lands in the rightmost column.
                column = (mColumnNum - 1) - column;
            }
            // Horizontal offset includes the gaps inserted before this column.
            if (DeviceConfig.isLargeScreen(getContext())) {
                // Column 1 gets foldGap + childWidth; column 2 gets foldGap + 2 * childWidth +
                // middleGap.
                left = (mFoldGap * ((column + 1) / 2)) + (mChildWidth * column) + (mMiddleGap * ((column + 1) / 3));
                top = (mMiddleGap + mChildHeight) * row;
            } else {
                // middleGap is added once for columns 1 and 2 and twice for column 3.
                left = (mChildWidth * column) + (mMiddleGap * ((column + 1) / 2));
                top = (mMiddleGap + mChildHeight) * row;
            }
            childAt.layout(left, top, left + mChildWidth, top + mChildHeight);
        }
    }
}
