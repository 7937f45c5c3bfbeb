package com.miui.home.recents.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.widget.OverScroller;

import com.android.systemui.shared.recents.utilities.AnimationProps;

/**
 * Holds the stack scroll (in task view units, see {@link TaskStackLayoutAlgorithm}) and moves it
 * by flings and bound animations; every change is told to the callback. Subclasses say along
 * which axis the finger scrolls and where the scroll comes to rest.
 */
public abstract class TaskStackViewScroller {
    /** Hears every change of the stack scroll. */
    public interface TaskStackViewScrollerCallback {
        void onStackScrollChanged(float prevScroll, float curScroll, AnimationProps animation);
    }

    private static final int BOUND_SCROLL_DURATION = 250;

    protected final Context mContext;
    protected final TaskStackLayoutAlgorithm mLayoutAlgorithm;
    private final TaskStackViewScrollerCallback mCb;
    protected final OverScroller mScroller;
    private float mStackScrollP;
    private float mFlingDownScrollP;
    private int mFlingDownX;
    private int mFlingDownY;
    private ValueAnimator mBoundScrollAnimator;

    public TaskStackViewScroller(Context context, TaskStackViewScrollerCallback cb,
            TaskStackLayoutAlgorithm layoutAlgorithm) {
        mContext = context;
        mCb = cb;
        mLayoutAlgorithm = layoutAlgorithm;
        mScroller = new OverScroller(context);
    }

    /** True when the finger scrolls the stack along x. */
    protected abstract boolean isHorizontalScroll();

    /** The scroll at which the stack comes to rest near the given one. */
    public abstract float getNearestMotionlessScrollP(float scroll);

    public float getStackScroll() {
        return mStackScrollP;
    }

    public void setStackScroll(float scroll) {
        setStackScroll(scroll, AnimationProps.IMMEDIATE);
    }

    public void setStackScroll(float scroll, AnimationProps animation) {
        float prevScroll = mStackScrollP;
        mStackScrollP = scroll;
        if (mCb != null && prevScroll != scroll) {
            mCb.onStackScrollChanged(prevScroll, scroll, animation);
        }
    }

    /** Sets the scroll without animation, stopping anything that moves it. */
    public void setStackScrollP(float scroll) {
        stopScroller();
        stopBoundScrollAnimation();
        setStackScroll(scroll);
    }

    public float getBoundedStackScroll(float scroll) {
        return mLayoutAlgorithm.getBoundedScroll(scroll);
    }

    public boolean isScrollOutOfBounds() {
        return Float.compare(getScrollAmountOutOfBounds(mStackScrollP), 0f) != 0;
    }

    public float getScrollAmountOutOfBounds(float scroll) {
        if (scroll < mLayoutAlgorithm.mMinScrollP) {
            return scroll - mLayoutAlgorithm.mMinScrollP;
        } else if (scroll > mLayoutAlgorithm.mMaxScrollP) {
            return scroll - mLayoutAlgorithm.mMaxScrollP;
        }
        return 0f;
    }

    /** How far past the first task the stack must be pulled to leave recents. */
    public float getExitRecentOverscrollThreshold() {
        return 0.3f;
    }

    /**
     * Flings from the touch-down state: the scroller runs in pixels between the given bounds and
     * each frame is turned back into a scroll.
     */
    public void fling(float downScrollP, int downX, int downY, int x, int y, int velocityX, int velocityY,
            int maxX, int minX, int maxY, int minY, int overscrollRange) {
        stopBoundScrollAnimation();
        mFlingDownScrollP = downScrollP;
        mFlingDownX = downX;
        mFlingDownY = downY;
        if (isHorizontalScroll()) {
            mScroller.fling(x, y, velocityX, 0, Math.min(minX, maxX), Math.max(minX, maxX), y, y,
                    overscrollRange, 0);
        } else {
            mScroller.fling(x, y, 0, velocityY, x, x, Math.min(minY, maxY), Math.max(minY, maxY),
                    0, overscrollRange);
        }
    }

    /** Called each frame by the stack view; returns true while a fling moves the scroll. */
    public boolean computeScroll() {
        if (!mScroller.computeScrollOffset()) {
            return false;
        }
        float deltaP = isHorizontalScroll()
                ? mLayoutAlgorithm.getDeltaPForX(mFlingDownX, mScroller.getCurrX())
                : mLayoutAlgorithm.getDeltaPForY(mFlingDownY, mScroller.getCurrY());
        setStackScroll(mFlingDownScrollP + deltaP);
        return true;
    }

    public boolean isScrolling() {
        return !mScroller.isFinished();
    }

    public void stopScroller() {
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
    }

    /** Animates the scroll back within bounds (to its resting place) after a fling or drag. */
    public ValueAnimator animateBoundScroll(float velocity) {
        float target = getNearestMotionlessScrollP(getBoundedStackScroll(mStackScrollP));
        return animateScroll(target, null);
    }

    public ValueAnimator animateScroll(float newScroll, Runnable postRunnable) {
        stopBoundScrollAnimation();
        if (Float.compare(mStackScrollP, newScroll) == 0) {
            if (postRunnable != null) {
                postRunnable.run();
            }
            return null;
        }
        mBoundScrollAnimator = ValueAnimator.ofFloat(mStackScrollP, newScroll);
        mBoundScrollAnimator.setDuration(BOUND_SCROLL_DURATION);
        mBoundScrollAnimator.addUpdateListener(a -> setStackScroll((Float) a.getAnimatedValue()));
        if (postRunnable != null) {
            mBoundScrollAnimator.addListener(new android.animation.AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(android.animation.Animator animation) {
                    postRunnable.run();
                }
            });
        }
        mBoundScrollAnimator.start();
        return mBoundScrollAnimator;
    }

    public void stopBoundScrollAnimation() {
        if (mBoundScrollAnimator != null) {
            mBoundScrollAnimator.cancel();
            mBoundScrollAnimator = null;
        }
    }

    /** Snaps the scroll to whole task positions (one scroll gap apart). */
    protected float snapToTaskPosition(float scroll) {
        float gap = mLayoutAlgorithm.getScrollPGap();
        if (gap <= 0) {
            return scroll;
        }
        return Math.round(scroll / gap) * gap;
    }
}
