/*
 * Shows a text label that fades in above a given cell, stays for a short hold, then fades out and
 * hides itself. One ValueAnimator drives the alpha in both directions. show() points it from the
 * current alpha toward 1 or 0 and records the direction in mFadingIn. The end listener, added in
 * onFinishInflate, reads that flag to either schedule the automatic fade-out or set the view GONE.
 * move() uses measured sizes, so it only places the label correctly after both views have been
 * measured.
 */
package com.miui.home.launcher.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.common.Ease;

public class NoSpaceToast extends TextView {
    private ValueAnimator mValueAnimator;
    private long AUTO_FADE_OUT_DELAY;
    private long FADE_IN_DURATION;
    private long FADE_OUT_DURATION;
    /**
     * Direction of the animation last started; the end listener uses it to choose between
     * scheduling the fade-out and hiding the view.
     */
    private boolean mFadingIn;

    /**
     * Posted AUTO_FADE_OUT_DELAY (500 ms) after a fade-in ends, so the label stays fully visible
     * for that long before fading out.
     */
    private Runnable mAutoFadeOutRunnable = new Runnable() {
        @Override
        public void run() {
            show(false);
        }
    };
    private float mMarginBottom;

    public NoSpaceToast(Context context, AttributeSet attrs) {
        super(context, attrs);
        mValueAnimator = new ValueAnimator();
        AUTO_FADE_OUT_DELAY = 500;
        FADE_IN_DURATION = 300;
        FADE_OUT_DURATION = 150;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mMarginBottom = getResources().getDimension(R.dimen.workspace_cell_padding_bottom);
        mValueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // Removing before posting keeps at most one pending fade-out in the queue.
                removeCallbacks(mAutoFadeOutRunnable);
                if (mFadingIn) {
                    postDelayed(mAutoFadeOutRunnable, AUTO_FADE_OUT_DELAY);
                } else {
                    setVisibility(GONE);
                }
            }
        });
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                setAlpha((Float) animator.getAnimatedValue());
            }
        });
        mValueAnimator.setInterpolator(Ease.Cubic.easeOut);
    }

    public void move(View cell) {
        // Centers the label over the cell. For example, cell translationX 100, cell width 200 and
        // label width 80 give 100 + 100 - 40 = 160. The widths are halved with integer division.
        setTranslationX(cell.getTranslationX() + cell.getMeasuredWidth() / 2 - this.getMeasuredWidth() / 2);
        // Puts the label's bottom edge mMarginBottom above the cell's top translation.
        setTranslationY(cell.getTranslationY() - mMarginBottom - this.getMeasuredHeight());
    }

    public void show(boolean show) {
        // Cancels any pending auto fade-out, so a new show() gets the full hold and a hide is not
        // followed by a stray second fade.
        removeCallbacks(mAutoFadeOutRunnable);
        if (show) {
            if (getVisibility() != VISIBLE) {
                setVisibility(VISIBLE);
            }
            // Starting from the current alpha lets a reversed fade continue smoothly from where it
            // stands instead of jumping. Fade-in takes 300 ms and fade-out 150 ms.
            mValueAnimator.setFloatValues(getAlpha(), 1.0f);
            mValueAnimator.setDuration(FADE_IN_DURATION);
            mFadingIn = true;
        } else {
            mValueAnimator.setFloatValues(getAlpha(), 0f);
            mValueAnimator.setDuration(FADE_OUT_DURATION);
            mFadingIn = false;
        }
        mValueAnimator.start();
    }
}
