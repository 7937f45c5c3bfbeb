/*
 * In letter mode the view is split into equal rows, one per entry of mLetterItems. onDraw paints
 * each entry centred in its row and bolds mSelectedIndex. handleTouchEvent maps the touch's y to a
 * row, scrolls the list through the inherited callback when the row changes, and clears the
 * selection on release. setScrollerStyle colours both the letters and the inherited thumb paint,
 * so either mode matches the colour mode; with letters disabled each overridden method hands over
 * to the base class.
 */
package com.miui.home.launcher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.miui.home.launcher.allapps.AllAppsColorMode;

/**
 * A fast scroller that, when letters are enabled, shows the index letters down the list's edge;
 * touching a letter scrolls to its section. Without letters it is the plain thumb.
 */
public class LetterRecyclerViewFastScroller extends BaseRecyclerViewFastScroller {
    /** The index with the recommended apps' section ("#") first. */
    public static final String[] DEFAULT_INDEX_ITEM = {"#", "A", "B", "C", "D", "E", "F", "G", "H",
            "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    /** The index without the recommended apps' section. */
    public static final String[] DEFAULT_INDEX_ITEM_WITHOUT_RECENT = {"A", "B", "C", "D", "E", "F",
            "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X",
            "Y", "Z"};

    private static final float LETTER_TEXT_SIZE_SP = 10;

    private final Paint mLetterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The array is stored as given by setLetterItems; an empty one makes drawing and selecting do
     * nothing.
     */
    private String[] mLetterItems = DEFAULT_INDEX_ITEM_WITHOUT_RECENT;
    private boolean mLetterEnabled;
    /**
     * Index of the highlighted letter, -1 when none; it is reset on release so a later touch on
     * the same letter scrolls again.
     */
    private int mSelectedIndex = -1;

    public LetterRecyclerViewFastScroller(Context context) {
        this(context, null);
    }

    public LetterRecyclerViewFastScroller(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LetterRecyclerViewFastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLetterPaint.setTextAlign(Paint.Align.CENTER);
        // Converts sp to pixels with scaledDensity, so the letters follow the user's font scale.
        mLetterPaint.setTextSize(LETTER_TEXT_SIZE_SP * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setLetterItems(String[] letterItems) {
        mLetterItems = letterItems;
        invalidate();
    }

    /** Shows the letters (true) or the plain thumb (false). */
    public void setLetterEnabled(boolean enabled) {
        if (mLetterEnabled != enabled) {
            mLetterEnabled = enabled;
            invalidate();
        }
    }

    public boolean isLetterEnabled() {
        return mLetterEnabled;
    }

    /** Colours the letters and the thumb for the all apps colour mode and background alpha. */
    public void setScrollerStyle(AllAppsColorMode colorMode, int alpha) {
        int color = colorMode.getScrollerTextColor(getContext(), alpha);
        mLetterPaint.setColor(color);
        mThumbPaint.setColor(color);
        invalidate();
    }

    @Override
    protected boolean isHitThumb(float x, float y) {
        if (!mLetterEnabled) {
            return super.isHitThumb(x, y);
        }
        // In letter mode the whole view counts as the thumb, so a touch anywhere on the strip
        // starts a drag.
        return x >= 0 && x <= getWidth() && y >= 0 && y <= getHeight();
    }

    @Override
    public boolean handleTouchEvent(MotionEvent ev, Point offset) {
        if (!mLetterEnabled) {
            return super.handleTouchEvent(ev, offset);
        }
        // The given offset is subtracted so y runs from this view's top, the range selectLetterAt
        // divides by the height.
        float y = ev.getY() - offset.y;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mIsDragging = isHitThumb(ev.getX() - offset.x, y);
                if (mIsDragging) {
                    // Keeps the parent from taking the gesture over as a list scroll while letters
                    // are being picked.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    selectLetterAt(y);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIsDragging) {
                    selectLetterAt(y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsDragging = false;
                mSelectedIndex = -1;
                invalidate();
                break;
        }
        return mIsDragging;
    }

    private void selectLetterAt(float y) {
        // With no letters or zero height the selection stays as it is, avoiding an empty index and
        // a division by zero.
        if (mLetterItems.length == 0 || getHeight() == 0) {
            return;
        }
        // Maps y to a row: with 26 letters and a height of 520, y = 130 gives 130 / 520 * 26 =
        // 6.5, truncated to 6 (G); the clamp keeps drags above or below the view on the first or
        // last letter.
        int index = (int) (y / getHeight() * mLetterItems.length);
        index = Math.max(0, Math.min(mLetterItems.length - 1, index));
        // Only a change of row scrolls, so moving within one letter does not repeat the scroll.
        if (index != mSelectedIndex) {
            mSelectedIndex = index;
            if (mCallback != null) {
                mCallback.scrollToSection(mLetterItems[index]);
            }
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!mLetterEnabled) {
            super.onDraw(canvas);
            return;
        }
        if (mLetterItems.length == 0) {
            return;
        }
        float itemHeight = (float) getHeight() / mLetterItems.length;
        float x = getWidth() / 2f;
        Paint.FontMetrics metrics = mLetterPaint.getFontMetrics();
        // Centres the text in a row; ascent is negative, so with a row height of 20, ascent -9 and
        // descent 3 the baseline is (20 + 9 - 3) / 2 = 13.
        float baseline = (itemHeight - metrics.ascent - metrics.descent) / 2f;
        for (int i = 0; i < mLetterItems.length; i++) {
            // Set for every letter, so the previous selection loses its bold again.
            mLetterPaint.setFakeBoldText(i == mSelectedIndex);
            canvas.drawText(mLetterItems[i], x, i * itemHeight + baseline, mLetterPaint);
        }
    }
}
