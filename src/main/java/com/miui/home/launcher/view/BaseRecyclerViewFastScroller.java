package com.miui.home.launcher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A scroll thumb drawn along a list's edge; dragging it scrolls the list to the matching
 * fraction. The list tells it where it stands through {@link Callback}.
 */
public class BaseRecyclerViewFastScroller extends View {

    /** The list that this scroller moves. */
    public interface Callback {
        /** How far the list is scrolled, from 0 (top) to 1 (bottom); negative when it can't scroll. */
        float getScrollProgress();

        /** Scrolls the list to the fraction and returns the name of the section reached. */
        String scrollToPositionAtProgress(float progress);

        /** Scrolls the list to the first app of the section; false when no section has that name. */
        boolean scrollToSection(String sectionName);
    }

    private static final float THUMB_WIDTH_DP = 4;
    private static final float THUMB_HEIGHT_DP = 48;
    private static final float TOUCH_WIDTH_DP = 24;

    protected final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mThumbRect = new RectF();
    protected final float mDensity;
    protected final int mThumbWidth;
    protected final int mThumbHeight;
    protected final int mTouchWidth;
    protected Callback mCallback;
    protected boolean mIsDragging;
    private float mTouchOffsetY;
    private int mThumbOffsetY = -1;

    public BaseRecyclerViewFastScroller(Context context) {
        this(context, null);
    }

    public BaseRecyclerViewFastScroller(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseRecyclerViewFastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDensity = getResources().getDisplayMetrics().density;
        mThumbWidth = Math.round(THUMB_WIDTH_DP * mDensity);
        mThumbHeight = Math.round(THUMB_HEIGHT_DP * mDensity);
        mTouchWidth = Math.round(TOUCH_WIDTH_DP * mDensity);
        mThumbPaint.setColor(0x66000000);
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
        updateThumb();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(mTouchWidth, widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    /** The thumb's top within this view, or -1 while it is hidden. */
    public int getThumbOffsetY() {
        return mThumbOffsetY;
    }

    /** Moves the thumb to where the list stands now. */
    public void updateThumb() {
        float progress = mCallback == null ? -1 : mCallback.getScrollProgress();
        int offset = progress < 0 ? -1 : Math.round(progress * Math.max(0, getHeight() - mThumbHeight));
        if (offset != mThumbOffsetY) {
            mThumbOffsetY = offset;
            invalidate();
        }
    }

    /**
     * True when the point, in the parent's coordinates, lies on the thumb; offset receives this
     * view's position within the parent.
     */
    public boolean isHitInParent(ViewGroup parent, float x, float y, Point offset) {
        offset.set(0, 0);
        View view = this;
        while (view != parent && view != null) {
            offset.offset(view.getLeft() - view.getScrollX(), view.getTop() - view.getScrollY());
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null || !isShown()) {
            return false;
        }
        return isHitThumb(x - offset.x, y - offset.y);
    }

    protected boolean isHitThumb(float x, float y) {
        return mThumbOffsetY >= 0 && x >= 0 && x <= getWidth()
                && y >= mThumbOffsetY && y <= mThumbOffsetY + mThumbHeight;
    }

    /**
     * Handles a touch given in the parent's coordinates, offset by this view's position; returns
     * true while the thumb is being dragged.
     */
    public boolean handleTouchEvent(MotionEvent ev, Point offset) {
        float x = ev.getX() - offset.x;
        float y = ev.getY() - offset.y;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (isHitThumb(x, y)) {
                    mIsDragging = true;
                    mTouchOffsetY = y - mThumbOffsetY;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIsDragging && mCallback != null) {
                    int range = Math.max(1, getHeight() - mThumbHeight);
                    float progress = Math.max(0, Math.min(1, (y - mTouchOffsetY) / range));
                    mCallback.scrollToPositionAtProgress(progress);
                    mThumbOffsetY = Math.round(progress * range);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsDragging = false;
                updateThumb();
                break;
        }
        return mIsDragging;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mThumbOffsetY < 0) {
            return;
        }
        float right = getWidth() - getPaddingEnd();
        mThumbRect.set(right - mThumbWidth, mThumbOffsetY, right, mThumbOffsetY + mThumbHeight);
        canvas.drawRoundRect(mThumbRect, mThumbWidth / 2f, mThumbWidth / 2f, mThumbPaint);
    }
}
