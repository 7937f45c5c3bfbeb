package com.miui.home.recents.views;

import android.content.res.Resources;
import android.view.View;

/**
 * Works out how a task card follows a vertical swipe: upwards it moves with the finger and fades
 * and shrinks as it nears the top; downwards (the lock gesture, when allowed) it is held back,
 * moving at most a quarter of its height.
 */
public class VerticalSwipe {
    protected final int mViewWidth;
    protected final int mViewHeight;
    protected final boolean mCanLock;
    protected float mStartAlpha = 1.0f;
    protected float mStartScale = 1.0f;
    protected float mCurTransY;
    protected float mCurAlpha = 1.0f;
    protected float mCurScale = 1.0f;

    public VerticalSwipe(int viewWidth, int viewHeight, boolean canLock) {
        mViewWidth = viewWidth;
        mViewHeight = viewHeight;
        mCanLock = canLock;
    }

    /** The height over which a swiped card leaves: the screen's long side. */
    public static int getAsScreenHeightWhenDismiss() {
        android.util.DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        return Math.max(dm.widthPixels, dm.heightPixels);
    }

    /** Takes the card's alpha and scale at the start of the swipe. */
    public void initViewScaleAndAlpha(View view) {
        if (mCurTransY == 0) {
            mStartAlpha = view.getAlpha();
            mStartScale = view.getScaleX();
        }
    }

    /** Computes translation, alpha and scale for the finger's distance from the touch-down point. */
    public void calculate(float delta) {
        if (delta <= 0) {
            mCurTransY = delta;
            float progress = Math.min(1.0f, -delta / (getAsScreenHeightWhenDismiss() / 2.0f));
            mCurAlpha = mStartAlpha * (1.0f - progress);
            mCurScale = mStartScale * (1.0f - 0.2f * progress);
        } else {
            float maxDown = mCanLock ? mViewHeight / 4.0f : mViewHeight / 8.0f;
            float progress = Math.min(1.0f, delta / Math.max(1, mViewHeight));
            mCurTransY = maxDown * (float) Math.sin(progress * Math.PI / 2);
            mCurAlpha = mStartAlpha;
            mCurScale = mStartScale;
        }
    }

    public float getCurTransY() {
        return mCurTransY;
    }

    public float getCurAlpha() {
        return mCurAlpha;
    }

    public float getCurScale() {
        return mCurScale;
    }
}
