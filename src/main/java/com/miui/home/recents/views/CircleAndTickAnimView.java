package com.miui.home.recents.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/** The clear-all button of recents: its icon turns once while the tasks are cleared. */
public class CircleAndTickAnimView extends ImageView {
    private static final long CLEAR_ANIM_DURATION = 600;
    private ObjectAnimator mAnimator;

    public CircleAndTickAnimView(Context context) {
        this(context, null);
    }

    public CircleAndTickAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER);
    }

    /** Sets the icon, and the background drawn while the button is pressed. */
    public void setDrawables(int iconResId, int backgroundResId) {
        setImageResource(iconResId);
        setBackgroundResource(backgroundResId);
    }

    public void animatorStart(AnimatorListenerAdapter listener) {
        stopAnimator(true);
        mAnimator = ObjectAnimator.ofFloat(this, View.ROTATION, 0f, 360f);
        mAnimator.setDuration(CLEAR_ANIM_DURATION);
        if (listener != null) {
            mAnimator.addListener(listener);
        }
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setRotation(0f);
            }
        });
        mAnimator.start();
    }

    /** Stops the animation; with reset the icon goes back upright. */
    public void stopAnimator(boolean reset) {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        if (reset) {
            setRotation(0f);
        }
    }
}
