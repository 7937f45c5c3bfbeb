/*
 * Plain `ValueAnimator` strategy: alpha and scale are left alone and only the tint is animated.
 * One animator runs from 0 to 1 over 300 ms with the shared decelerate interpolator, blending from
 * the saved start colors to the end colors. When it ends without being cancelled and the button's
 * state is gone, the button is hidden. Touch events are ignored.
 */
package com.miui.home.launcher.multiselect;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;

public class TopMenuContainerGoogleAnim extends TopMenuContainerAnim {
    private ValueAnimator mTopMenuColorAnimator;

    public TopMenuContainerGoogleAnim(TopMenuContainer topMenuContainer) {
        super(topMenuContainer);
        initAnimator();
    }

    private void initAnimator() {
        mTopMenuColorAnimator = new ValueAnimator();
        mTopMenuColorAnimator.setDuration(300);
        mTopMenuColorAnimator.setInterpolator(MultiSelectModeMenu.TOP_MENU_ANIM_INTERPOLATOR);
        mTopMenuColorAnimator.setFloatValues(0, 1);
        mTopMenuColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value is the blend fraction. The colors are read from the fields on
                // each frame.
                mTopMenuContainer.updateImageAndTextColor(((Float)animation.getAnimatedValue()), mImageViewAnimStartColor, mImageViewAnimEndColor, mTextViewAnimStartColor, mTextViewAnimEndColor);
            }
        });

        mTopMenuColorAnimator.addListener(new AnimatorListenerAdapter() {
            // Set when the animator is cancelled, so the end callback that follows a cancel does
            // not hide the button.
            private boolean mCanceled;

            @Override
            public void onAnimationStart(Animator animation) {
                mCanceled = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hides the button only after a full run, and only if its state is still gone.
                if (!mCanceled && mTopMenuContainer.isGoneState()) {
                    mTopMenuContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void changeStateWithAnim(TopMenuState oldState, TopMenuState newState) {
        changeColor(oldState, newState);
        // Cancelling first restarts the animator from 0 with the newly saved colors.
        mTopMenuColorAnimator.cancel();
        mTopMenuColorAnimator.start();
    }

    @Override
    public void changeStateWithoutAnim(TopMenuState oldState, TopMenuState newState) {
        super.changeStateWithoutAnim(oldState, newState);
        // Applies the end colors straight away.
        mTopMenuContainer.updateImageAndTextColor(mImageViewAnimEndColor, mTextViewAnimEndColor);
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        return;
    }
}
