/*
 * Base for a clearing gadget with a centered broom icon that the subclass styles. A tap runs the
 * subclass's clear and then shakes the icon sideways. One animator is kept and replaced on each
 * shake, and onDestroy stops it along with the icon's own clear animation.
 */
package com.miui.home.launcher.gadget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.miui.home.launcher.common.ClearIconImageView;

/**
 * Gadget with a broom icon: a tap clears the running apps the subclass's way and sweeps the
 * broom once.
 */
public abstract class ClearButton extends Gadget implements View.OnClickListener {
    protected final ClearIconImageView mClearIcon;
    private ObjectAnimator mButtonAnimator;

    public ClearButton(Context context) {
        super(context);
        mClearIcon = new ClearIconImageView(context, null);
        addView(mClearIcon, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // This runs from the superclass constructor before subclass field initializers, so an
        // override cannot rely on its own fields.
        initClearIcon();
        setOnClickListener(this);
    }

    abstract void initClearIcon();

    abstract void doClear();

    @Override
    public void onClick(View v) {
        doClear();
        if (mButtonAnimator != null) {
            // end() puts a running shake at its final value, so the translation read next is the
            // rest position, not a mid-sweep offset.
            mButtonAnimator.end();
        }
        setButtonAniamtor((int) mClearIcon.getTranslationX(), null);
    }

    /** Sweeps the icon left and right around defaultX for the length of the broom animation. */
    protected void setButtonAniamtor(int defaultX, Animator.AnimatorListener listener) {
        if (mButtonAnimator != null) {
            mButtonAnimator.cancel();
        }
        // The sweep is an eighth of the icon width. For a 96 px icon at 0, the path is 0, -12, 12,
        // 0.
        float sweep = mClearIcon.getWidth() / 8f;
        mButtonAnimator = ObjectAnimator.ofFloat(mClearIcon, View.TRANSLATION_X,
                defaultX, defaultX - sweep, defaultX + sweep, defaultX);
        // The shake lasts at least 300 ms, or as long as the icon's clear animation.
        mButtonAnimator.setDuration(Math.max(mClearIcon.getAnimationExecutionTime(), 300));
        if (listener != null) {
            mButtonAnimator.addListener(listener);
        }
        mButtonAnimator.start();
    }

    public boolean isAutoLayoutAnimating() {
        return false;
    }

    public void setIsAutoLayoutAnimating(boolean isAutoLayoutAnimating) {
    }

    @Override
    public void onDestroy() {
        if (mButtonAnimator != null) {
            mButtonAnimator.cancel();
        }
        mClearIcon.stopClearAnimator();
    }
}
