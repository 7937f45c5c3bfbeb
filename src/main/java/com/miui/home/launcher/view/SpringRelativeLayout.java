/*
 * Edge effects made by createEdgeEffectFactory turn the list's overscroll pulls into one shared
 * shift, mDampedScrollShift. drawChild translates each registered child by it at draw time,
 * leaving layout untouched. A release or an absorbed fling animates the shift back to zero, and a
 * new pull cancels that animation first so the two never fight over the value. The shift is stored
 * in pixels: the damped pulled fraction times this layout's height.
 */
package com.miui.home.launcher.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.EdgeEffect;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RelativeLayout whose chosen children follow a list's overscroll: pulling past the top or the
 * bottom shifts them by a damped distance, and they spring back when released.
 */
public class SpringRelativeLayout extends RelativeLayout {
    private static final float DAMPING = 0.3f;
    private static final long SPRING_BACK_DURATION = 250;

    /**
     * Ids of children that follow the shift; ids never added read as false.
     */
    private final SparseBooleanArray mSpringViews = new SparseBooleanArray();
    private float mDampedScrollShift;
    private ValueAnimator mSpringBackAnimator;

    public SpringRelativeLayout(Context context) {
        this(context, null);
    }

    public SpringRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpringRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The child of this id moves with the overscroll. */
    public void addSpringView(int id) {
        mSpringViews.put(id, true);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // Unregistered children, and every child while the shift is zero, draw with no extra
        // canvas work.
        if (mDampedScrollShift == 0 || !mSpringViews.get(child.getId())) {
            return super.drawChild(canvas, child, drawingTime);
        }
        // Saving and restoring the canvas confines the translation to this child, so its siblings
        // draw in place.
        int save = canvas.save();
        canvas.translate(0, mDampedScrollShift);
        boolean result = super.drawChild(canvas, child, drawingTime);
        canvas.restoreToCount(save);
        return result;
    }

    private void setDampedScrollShift(float shift) {
        if (shift != mDampedScrollShift) {
            mDampedScrollShift = shift;
            invalidate();
        }
    }

    private void springBack() {
        // Cancels a running spring-back so two animators never write the shift at once; the new
        // one starts from the current shift.
        if (mSpringBackAnimator != null) {
            mSpringBackAnimator.cancel();
        }
        mSpringBackAnimator = ValueAnimator.ofFloat(mDampedScrollShift, 0);
        mSpringBackAnimator.setDuration(SPRING_BACK_DURATION);
        mSpringBackAnimator.addUpdateListener(a -> setDampedScrollShift((float) a.getAnimatedValue()));
        mSpringBackAnimator.start();
    }

    /** A factory for the list's edge effects that drives this layout's spring views. */
    public RecyclerView.EdgeEffectFactory createEdgeEffectFactory() {
        return new RecyclerView.EdgeEffectFactory() {
            @Override
            protected EdgeEffect createEdgeEffect(RecyclerView view, int direction) {
                // A top pull shifts the views down (sign 1) and a bottom pull shifts them up (sign
                // -1); the other directions get the stock effect.
                if (direction == DIRECTION_TOP) {
                    return new SpringEdgeEffect(getContext(), 1);
                } else if (direction == DIRECTION_BOTTOM) {
                    return new SpringEdgeEffect(getContext(), -1);
                }
                return super.createEdgeEffect(view, direction);
            }
        };
    }

    private class SpringEdgeEffect extends EdgeEffect {
        private final int mSign;
        /**
         * Accumulated pull as a fraction of the height, after damping.
         */
        private float mDistance;

        SpringEdgeEffect(Context context, int sign) {
            super(context);
            mSign = sign;
        }

        @Override
        public void onPull(float deltaDistance) {
            // Forwards with a centred displacement, which the two-argument form does not use.
            onPull(deltaDistance, 0.5f);
        }

        @Override
        public void onPull(float deltaDistance, float displacement) {
            if (mSpringBackAnimator != null) {
                mSpringBackAnimator.cancel();
            }
            // Damps and accumulates the pull, never below zero: a pull of 0.1 adds 0.03, and on a
            // 2000-pixel layout a total of 0.03 shifts the views 60 pixels.
            mDistance = Math.max(0, mDistance + deltaDistance * DAMPING);
            setDampedScrollShift(mSign * mDistance * getHeight());
        }

        @Override
        public void onRelease() {
            // Resets the pull so the next gesture starts from zero while the views animate back.
            mDistance = 0;
            springBack();
        }

        @Override
        public void onAbsorb(int velocity) {
            mDistance = 0;
            springBack();
        }

        @Override
        public boolean draw(Canvas canvas) {
            // Draws nothing and returns false, so no glow appears and the effect asks for no
            // further frames; the shift alone shows the overscroll.
            return false;
        }
    }
}
