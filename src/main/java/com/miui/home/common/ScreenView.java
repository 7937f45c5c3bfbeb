/*
 * Lays out its children in a horizontal row of equal-width screens and pages through them by
 * scrolling this view. onMeasure derives the screen width and the drag bounds, onLayout places the
 * children side by side, and the touch methods drag within those bounds. On release, snapToScreen
 * starts a Scroller, which computeScroll then advances frame by frame. mCurrentScreen is the
 * shared index: setCurrentScreen jumps to it at once, and snapToScreen sets it as soon as a scroll
 * starts, before the animation ends.
 */
package com.miui.home.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A row of screens, side by side, that the user pages through by swiping; a swipe ends by
 * snapping to the nearest screen, or to the next one when flung. mVisibleRange screens show at
 * once, each mChildScreenWidth wide, and the row may be dragged past its ends by
 * mOverScrollRatio of a screen.
 */
public class ScreenView extends ViewGroup {
    /**
     * Snap animation length in milliseconds; a snap over zero distance uses 0 instead.
     */
    private static final int DEFAULT_SNAP_DURATION = 300;
    /**
     * Fling threshold in pixels per second, matching the computeCurrentVelocity(1000) units in
     * onTouchEvent.
     */
    private static final int FLING_VELOCITY = 500;

    protected int mCurrentScreen;
    /**
     * -1 means no snap is running; computeScroll resets it once the scroller finishes.
     */
    protected int mNextScreen = -1;
    protected int mVisibleRange = 1;
    protected int mChildScreenWidth;
    protected int mScrollLeftBound;
    protected int mScrollRightBound;
    protected float mOverScrollRatio = 0.5f;

    private final Scroller mScroller;
    private final int mTouchSlop;
    private VelocityTracker mVelocityTracker;
    private int mSnapDuration = DEFAULT_SNAP_DURATION;
    private float mLastMotionX;
    private float mDownX;
    private boolean mBeingDragged;

    public ScreenView(Context context) {
        this(context, null);
    }

    public ScreenView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScreenView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public int getScreenCount() {
        return getChildCount();
    }

    public int getCurrentScreenIndex() {
        return mCurrentScreen;
    }

    public void setScreenSnapDuration(int duration) {
        mSnapDuration = duration;
    }

    /** Shows the screen at once, without scrolling to it. */
    public void setCurrentScreen(int screen) {
        mScroller.forceFinished(true);
        // Clamped so the last visible range still fills the view: with 5 screens and mVisibleRange
        // 1 the index stays in 0..4, and with fewer screens than the range it falls to 0.
        mCurrentScreen = Math.max(0, Math.min(screen, getScreenCount() - mVisibleRange));
        mNextScreen = -1;
        scrollTo(mCurrentScreen * mChildScreenWidth, 0);
        invalidate();
    }

    /** Scrolls to the screen, clamped to the row, over the snap duration. */
    protected void snapToScreen(int whichScreen, int velocity, boolean settle) {
        mNextScreen = Math.max(0, Math.min(whichScreen, getScreenCount() - mVisibleRange));
        // Distance from the present scroll; when already on the target it is 0, and startScroll
        // gets duration 0.
        int dx = mNextScreen * mChildScreenWidth - mScrollX;
        mScroller.startScroll(mScrollX, 0, dx, 0, dx == 0 ? 0 : mSnapDuration);
        // Set before the animation runs, so a touch that interrupts the snap judges flings against
        // the target screen.
        mCurrentScreen = mNextScreen;
        invalidate();
    }

    @Override
    public void computeScroll() {
        // True while the scroll animates; each frame posts another invalidate, which calls
        // computeScroll again until it finishes.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidateOnAnimation();
        } else if (mNextScreen != -1) {
            mNextScreen = -1;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // For example, width 1080 and range 1 give 1080 per screen; Math.max keeps a range of 0
        // from dividing by zero.
        mChildScreenWidth = width / Math.max(1, mVisibleRange);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(mChildScreenWidth, MeasureSpec.EXACTLY);
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height));
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        setMeasuredDimension(width, resolveSize(maxHeight, heightMeasureSpec));
        // With 5 screens of 1080 and range 1, the last scroll is 4320 and the overscroll 540, so
        // drags stay within -540..4860.
        int lastScroll = Math.max(0, getScreenCount() - mVisibleRange) * mChildScreenWidth;
        int overScroll = (int) (mChildScreenWidth * mOverScrollRatio);
        mScrollLeftBound = -overScroll;
        mScrollRightBound = lastScroll + overScroll;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(left, 0, left + mChildScreenWidth, child.getMeasuredHeight());
            left += mChildScreenWidth;
        }
        // Realigns to the current screen after a size change, but not during a snap, which this
        // would cut short.
        if (changed && mScroller.isFinished()) {
            scrollTo(mCurrentScreen * mChildScreenWidth, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastMotionX = ev.getX();
                // A touch landing during a scroll animation is taken at once, so the user can
                // catch the moving row.
                mBeingDragged = !mScroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                // Slop is measured from the down point, so small jitters still reach the children.
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mBeingDragged = true;
                    mLastMotionX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                mDownX = mLastMotionX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float x = ev.getX();
                // A finger moving right lowers the scroll and reveals the screen to the left; the
                // result is clamped to the onMeasure bounds.
                int target = (int) (mScrollX + mLastMotionX - x);
                scrollTo(Math.max(mScrollLeftBound, Math.min(target, mScrollRightBound)), 0);
                mLastMotionX = x;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) mVelocityTracker.getXVelocity();
                // Nearest screen by position: scrollX 2300 with width 1080 rounds 2.13 to 2; a
                // zero width yields 0 instead of dividing.
                int nearest = mChildScreenWidth == 0 ? 0 : Math.round((float) mScrollX / mChildScreenWidth);
                // A fast swipe overrides rounding: at screen 2 with scrollX 2300, +800 px/s
                // (finger moving right) picks screen 1 and -800 picks screen 3; snapToScreen
                // clamps to the row.
                if (velocity > FLING_VELOCITY && nearest >= mCurrentScreen) {
                    nearest = mCurrentScreen - 1;
                } else if (velocity < -FLING_VELOCITY && nearest <= mCurrentScreen) {
                    nearest = mCurrentScreen + 1;
                }
                snapToScreen(nearest, velocity, true);
                // Released after each gesture; the next event obtains a new tracker.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
        }
        // Consumes every event, so the later moves and the up of the gesture reach this view.
        return true;
    }
}
