package com.google.android.flexbox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the flexbox library's FlexboxLayoutManager (not served): lays the items out in rows
 * that wrap at the list's width, at most the set number of rows, each row justified.
 */
public class FlexboxLayoutManager extends RecyclerView.LayoutManager {
    private static final int NOT_SET = -1;

    private int mFlexDirection = FlexDirection.ROW;
    private int mJustifyContent = JustifyContent.FLEX_START;
    private int mMaxLine = NOT_SET;

    /**
     * The context is ignored, and neither canScrollVertically nor canScrollHorizontally is
     * overridden, so the list never scrolls, unlike the flexbox library's manager, which scrolls
     * its lines.
     */
    public FlexboxLayoutManager(Context context) {
    }

    /**
     * The direction is only stored; layoutLines always lays items in left-to-right rows, unlike
     * the flexbox library, which also lays out reversed rows and columns.
     */
    public void setFlexDirection(int flexDirection) {
        if (mFlexDirection != flexDirection) {
            mFlexDirection = flexDirection;
            requestLayout();
        }
    }

    public void setJustifyContent(int justifyContent) {
        if (mJustifyContent != justifyContent) {
            mJustifyContent = justifyContent;
            requestLayout();
        }
    }

    public void setMaxLine(int maxLine) {
        if (mMaxLine != maxLine) {
            mMaxLine = maxLine;
            requestLayout();
        }
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return new LayoutParams(c, attrs);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The base pass attaches and measures every item; the items are then placed in rows.
        super.onLayoutChildren(recycler, state);
        layoutLines();
    }

    private void layoutLines() {
        int left = getPaddingLeft();
        int available = getWidth() - left - getPaddingRight();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            applyWidthLimits(getChildAt(i));
        }
        int top = getPaddingTop();
        int start = 0;
        int lines = 0;
        while (start < count) {
            // The last allowed row takes every remaining item.
            boolean lastLine = mMaxLine != NOT_SET && lines == mMaxLine - 1;
            int end = start;
            int used = 0;
            int lineHeight = 0;
            while (end < count) {
                View child = getChildAt(end);
                int width = outerWidth(child);
                if (end > start && !lastLine && used + width > available) {
                    break;
                }
                used += width;
                lineHeight = Math.max(lineHeight, outerHeight(child));
                end++;
            }
            // Only CENTER moves a row; every other justify value is laid out as FLEX_START, unlike
            // the flexbox library, which also honours end and spacing modes.
            int x = left + (mJustifyContent == JustifyContent.CENTER ? (available - used) / 2 : 0);
            for (int i = start; i < end; i++) {
                View child = getChildAt(i);
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
                int childLeft = x + lp.leftMargin;
                int childTop = top + lp.topMargin;
                child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(),
                        childTop + child.getMeasuredHeight());
                x += outerWidth(child);
            }
            top += lineHeight;
            start = end;
            lines++;
        }
    }

    /** Measures the child again at its min or max width when it came out of those bounds. */
    private static void applyWidthLimits(View child) {
        if (!(child.getLayoutParams() instanceof LayoutParams)) {
            return;
        }
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        int width = child.getMeasuredWidth();
        int limited = Math.max(lp.mMinWidth, Math.min(width, lp.mMaxWidth));
        if (limited != width) {
            child.measure(View.MeasureSpec.makeMeasureSpec(limited, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
        }
    }

    private static int outerWidth(View child) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
        return child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
    }

    private static int outerHeight(View child) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
        return child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
    }

    /** Item layout params with the width bounds the row layout keeps to. */
    public static class LayoutParams extends RecyclerView.LayoutParams {
        private int mMinWidth = 0;
        private int mMaxWidth = Integer.MAX_VALUE;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public void setMinWidth(int minWidth) {
            mMinWidth = minWidth;
        }

        public void setMaxWidth(int maxWidth) {
            mMaxWidth = maxWidth;
        }
    }
}
