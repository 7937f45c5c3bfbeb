package com.miui.home.recents;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The guard strip at the bottom edge used while mistaken touches are blocked (full-screen games):
 * a first swipe only slides its handle up as a hint, and the handle slides back down by itself
 * after the same 2000 ms window in which a second swipe is let through.
 */
public class AntiMistakeTouchView extends FrameLayout {
    private static final long SLIDE_DURATION = 200L;
    private static final long AUTO_SLIDE_DOWN_DELAY = 2000L;
    private static final int STRIP_HEIGHT_DP = 24;
    private static final int HANDLE_WIDTH_DP = 72;
    private static final int HANDLE_HEIGHT_DP = 4;

    private final View mHandle;
    private final int mStripHeight;
    private boolean mSlidUp;
    private final Runnable mAutoSlideDown = () -> slideDown(true);

    public AntiMistakeTouchView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        mStripHeight = (int) (STRIP_HEIGHT_DP * density);
        mHandle = new View(context);
        GradientDrawable handleBackground = new GradientDrawable();
        handleBackground.setColor(Color.WHITE);
        handleBackground.setCornerRadius(HANDLE_HEIGHT_DP * density / 2);
        mHandle.setBackground(handleBackground);
        addView(mHandle, new LayoutParams((int) (HANDLE_WIDTH_DP * density),
                (int) (HANDLE_HEIGHT_DP * density), Gravity.CENTER));
        mHandle.setTranslationY(mStripHeight);
        setVisibility(GONE);
    }

    /** Full width, pinned to the bottom of the parent. */
    public FrameLayout.LayoutParams getFrameLayoutParams() {
        return new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, mStripHeight, Gravity.BOTTOM);
    }

    /** Shows or hides the strip; hiding also drops a pending hint. */
    public void updateVisibilityState(int visibility) {
        setVisibility(visibility);
        if (visibility != VISIBLE) {
            slideDown(false);
        }
    }

    /** True for a touch that lands on the visible strip while its hint is not shown yet. */
    public boolean shouldShowAntiMistakeView(MotionEvent event) {
        return getVisibility() == VISIBLE && !mSlidUp
                && containsLocation(event.getRawX(), event.getRawY());
    }

    public void showMistakeTouchView() {
        slideUp();
    }

    /** Hit-tests a point in screen coordinates against the strip. */
    public boolean containsLocation(float x, float y) {
        if (getVisibility() != VISIBLE) {
            return false;
        }
        int[] location = new int[2];
        getLocationOnScreen(location);
        Rect bounds = new Rect(location[0], location[1], location[0] + getWidth(), location[1] + getHeight());
        return bounds.contains((int) x, (int) y);
    }

    /** Slides the handle into view and slides it back after the pass-through window. */
    public void slideUp() {
        removeCallbacks(mAutoSlideDown);
        mSlidUp = true;
        mHandle.animate().cancel();
        mHandle.animate().translationY(0).setDuration(SLIDE_DURATION).start();
        postDelayed(mAutoSlideDown, AUTO_SLIDE_DOWN_DELAY);
    }

    public void slideDown(boolean animate) {
        removeCallbacks(mAutoSlideDown);
        mSlidUp = false;
        mHandle.animate().cancel();
        if (animate) {
            mHandle.animate().translationY(mStripHeight).setDuration(SLIDE_DURATION).start();
        } else {
            mHandle.setTranslationY(mStripHeight);
        }
    }
}
