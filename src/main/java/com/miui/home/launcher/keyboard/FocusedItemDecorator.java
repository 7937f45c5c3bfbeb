/*
 * Highlights the item that has keyboard focus. The list's items install the shared focus listener,
 * which records the focused view and invalidates the RecyclerView. The redraw runs onDraw, which
 * climbs from the focused view up to the list's direct child and draws the rounded rectangle
 * beneath it.
 */
package com.miui.home.launcher.keyboard;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a rounded highlight behind the item of a list that has keyboard focus.
 */
public class FocusedItemDecorator extends RecyclerView.ItemDecoration {
    /**
     * An alpha of 0x33 over mid grey keeps the highlight translucent.
     */
    private static final int HIGHLIGHT_COLOR = 0x33808080;

    private final RecyclerView mRecyclerView;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final float mRadius;
    private View mFocusedView;

    private final View.OnFocusChangeListener mFocusListener = (view, hasFocus) -> {
        if (hasFocus) {
            mFocusedView = view;
        } else if (mFocusedView == view) {
            mFocusedView = null;
        }
        FocusedItemDecorator.this.invalidate();
    };

    /** The adapter is not read; its items report focus through {@link #getFocusListener()}. */
    public FocusedItemDecorator(RecyclerView recyclerView, RecyclerView.Adapter<?> adapter) {
        mRecyclerView = recyclerView;
        mPaint.setColor(HIGHLIGHT_COLOR);
        // 8 dp in pixels: at density 2.75 this is 22 px.
        mRadius = 8 * recyclerView.getResources().getDisplayMetrics().density;
    }

    /** The listener that the list's items set, so the decorator knows the focused item. */
    public View.OnFocusChangeListener getFocusListener() {
        return mFocusListener;
    }

    private void invalidate() {
        mRecyclerView.invalidate();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        View focused = mFocusedView;
        // A detached view, such as a recycled item, draws nothing.
        if (focused == null || !focused.isAttachedToWindow()) {
            return;
        }
        View item = focused;
        // Climbs until the direct child of the list, stopping at a parent that is not a View.
        while (item.getParent() != parent && item.getParent() instanceof View) {
            item = (View) item.getParent();
        }
        if (item.getParent() != parent) {
            return;
        }
        // Adding translation keeps the highlight on items that are moving in an animation.
        mRect.set(item.getLeft() + item.getTranslationX(), item.getTop() + item.getTranslationY(),
                item.getRight() + item.getTranslationX(), item.getBottom() + item.getTranslationY());
        c.drawRoundRect(mRect, mRadius, mRadius, mPaint);
    }
}
