/*
 * ViewGroup that turns a list of strings into clickable TextView chips and flows them into
 * wrapping rows. setTags rebuilds the children, and the colour setters restyle them through
 * applyColors. onMeasure and onLayout run the same wrapping walk, so the measured height matches
 * where the chips are placed. In a right-to-left layout each x offset is counted from the right
 * padding edge, which mirrors the rows.
 */
package com.mi.globallauncher.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Lays search-hint tags out as chips that wrap onto new lines, from the right in a
 * right-to-left layout.
 */
public class ReversibleTagGroup extends ViewGroup {

    /** Told which tag was tapped. */
    public interface OnTagClickListener {
        void onTagClick(String tag);
    }

    /**
     * These are fixed at construction from 8, 12 and 6 dp; at density 2 they become 16, 24 and 12
     * px.
     */
    private final int mSpacing;
    private final int mPaddingH;
    private final int mPaddingV;
    private int mTextColor = 0xff000000;
    private int mTagColor = 0xffffffff;
    private OnTagClickListener mListener;

    public ReversibleTagGroup(Context context) {
        this(context, null);
    }

    public ReversibleTagGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mSpacing = Math.round(8 * density);
        mPaddingH = Math.round(12 * density);
        mPaddingV = Math.round(6 * density);
    }

    /** Replaces the shown tags. */
    public void setTags(List<String> tags) {
        // The old chips and their click handlers are dropped; a null list leaves the group empty.
        removeAllViews();
        if (tags == null) {
            return;
        }
        for (String tag : tags) {
            TextView view = new TextView(getContext());
            view.setText(tag);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            view.setSingleLine(true);
            view.setPadding(mPaddingH, mPaddingV, mPaddingH, mPaddingV);
            // Each lambda captures its own tag and reads mListener only at tap time, so a listener
            // set after setTags still works.
            view.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onTagClick(tag);
                }
            });
            addView(view);
        }
        // Colours set before setTags are kept in fields and applied here to the new chips.
        applyColors();
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        mListener = listener;
    }

    public void setTextColor(int color) {
        mTextColor = color;
        applyColors();
    }

    /** Sets the fill colour of the tag chips. */
    @Override
    public void setBackgroundColor(int color) {
        // This overrides View's background colour, so the group's own background is left alone and
        // only the chip fill changes.
        mTagColor = color;
        applyColors();
    }

    private void applyColors() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView view = (TextView) getChildAt(i);
            view.setTextColor(mTextColor);
            GradientDrawable chip = new GradientDrawable();
            // Each chip gets its own drawable with a 16 dp corner radius, so no drawable state is
            // shared between chips.
            chip.setCornerRadius(getResources().getDisplayMetrics().density * 16);
            chip.setColor(mTagColor);
            view.setBackground(chip);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int available = width - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // An AT_MOST width lets a long tag shrink to one row's width, and an unspecified
            // height gives each chip its natural height.
            child.measure(MeasureSpec.makeMeasureSpec(available, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // The x > 0 check keeps the first chip of a row on that row even when it is too wide,
            // so no empty row appears. Example: with 300 available, spacing 16 and chips 120, 120
            // and 80, x reaches 272 after two chips, and 272 + 80 > 300 moves the third chip to a
            // new row.
            if (x > 0 && x + child.getMeasuredWidth() > available) {
                x = 0;
                y += lineHeight + mSpacing;
                lineHeight = 0;
            }
            x += child.getMeasuredWidth() + mSpacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // y is the top of the last row, so adding that row's tallest chip gives the content
        // height; with no chips only the padding remains.
        int height = y + lineHeight + getPaddingTop() + getPaddingBottom();
        // The width is always the spec's size, while resolveSize lets an exact or at-most height
        // spec limit the height.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        // r - l is this view's own width, because the layout coordinates are relative to the
        // parent.
        int available = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        // The top padding is added at the start here, while onMeasure adds it at the end.
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > 0 && x + w > available) {
                x = 0;
                y += lineHeight + mSpacing;
                lineHeight = 0;
            }
            // Example for right-to-left: width 320, right padding 10, x 0 and w 100 give left 210,
            // so the first chip sits against the right edge.
            int left = rtl ? r - l - getPaddingRight() - x - w : getPaddingLeft() + x;
            child.layout(left, y, left + w, y + h);
            x += w + mSpacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
