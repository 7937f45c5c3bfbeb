/*
 * Runs a staggered entrance animation on views. prepareUserPresentAnimation hides each view and
 * gives it a start scale and offset from a Camera projection of where it sits relative to a pivot.
 * It also stores a delay on the view that grows with that distance. showUserPresentAnimation then
 * uses Folme to animate the view to full opacity, unit scale and zero translation, with its delay
 * measured from the smallest recorded one. The Folme state object is cached on the view's tag, and
 * detaching the view ends its animation, so prepare must run before show.
 */
package com.miui.home.launcher.compat;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;

import com.miui.home.R;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.common.Utilities;

import miuix.animation.Folme;
import miuix.animation.IStateStyle;
import miuix.animation.ViewTarget;
import miuix.animation.base.AnimConfig;
import miuix.animation.controller.AnimState;
import miuix.animation.property.ViewProperty;

class UserPresentAnimationCompatV12 extends UserPresentAnimationCompat {
    /**
     * Scratch buffers shared by all instances and refilled on every prepare call: MATRIX_VALUE
     * takes the nine matrix values and LOCATION the view's window coordinates.
     */
    private static final float[] MATRIX_VALUE = new float[9];
    private static final int[] LOCATION = new int[2];
    /**
     * Ends the view's cached animation when it leaves the window.
     */
    private static final View.OnAttachStateChangeListener sAttachListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            endAnimationIfNeed(v);
        }
    };

    /**
     * The target of show, which undoes every property that prepare changes.
     */
    private static final AnimState STATE_END = new AnimState("z")
            .add(ViewProperty.ALPHA, 1f)
            .add(ViewProperty.SCALE_X, 1f)
            .add(ViewProperty.SCALE_Y, 1f)
            .add(ViewProperty.TRANSLATION_X, 0f)
            .add(ViewProperty.TRANSLATION_Y, 0f);

    private final int[] mPivot;
    /**
     * Smallest delay recorded by prepare. Show subtracts it so the earliest view starts at once,
     * and it stays MAX_VALUE until prepare sees a non-null view.
     */
    private int mMinDelay = Integer.MAX_VALUE;

    private final Camera mCamera = new Camera();
    private final Matrix mMatrix = new Matrix();

    UserPresentAnimationCompatV12() {
        // The pivot sits at the horizontal center, one third of the way down the screen.
        mPivot = new int[]{DeviceConfig.getScreenWidth() / 2, DeviceConfig.getScreenHeight() / 3};

        mCamera.setLocation(mCamera.getLocationX(),
                -Utilities.px2in(mPivot[1]), -1.8f);
    }

    @Override
    void prepareUserPresentAnimation(View v) {
        super.prepareUserPresentAnimation(v);
        if (v == null) {
            return;
        }

        // Finish any running animation first so it cannot overwrite the start values set below.
        endAnimationIfNeed(v);

        v.getLocationInWindow(LOCATION);

        int centerX = LOCATION[0] + v.getWidth() / 2;
        int centerY = LOCATION[1] + v.getHeight() / 2;

        // Views farther from the pivot start later, with a small random jitter
        float distance = Utilities.calcDistance(centerX - mPivot[0], centerY - mPivot[1]);
        // Example: a distance of 500 px gives 40 plus a random 0 to 19, so the delay is 40 to 59.
        int delay = (int) (distance * 0.08f + Math.floor(Math.random() * 20));

        v.setTag(R.id.user_present_animation_delay, delay);
        mMinDelay = Math.min(delay, mMinDelay);

        // save and restore keep the camera's own transform unchanged between calls, so only this
        // view's offset from the pivot and the push along z end up in mMatrix.
        mCamera.save();
        mCamera.translate(centerX - mPivot[0], mPivot[1] - centerY, -100);
        mCamera.getMatrix(mMatrix);
        mCamera.restore();

        mMatrix.getValues(MATRIX_VALUE);

        v.setAlpha(0);
        // Matrix.getValues puts the scale at indices 0 and 4 and the translation at 2 and 5, and
        // these become the view's start values.
        v.setScaleX(MATRIX_VALUE[0]);
        v.setScaleY(MATRIX_VALUE[4]);
        v.setTranslationX(MATRIX_VALUE[2]);
        v.setTranslationY(MATRIX_VALUE[5]);

        // Removing before adding keeps one registration when prepare is called more than once.
        v.removeOnAttachStateChangeListener(sAttachListener);
        v.addOnAttachStateChangeListener(sAttachListener);
    }

    @Override
    void showUserPresentAnimation(View v) {
        // A view that was never prepared has no tag and keeps delay 0.
        int delay = 0;
        if (v.getTag(R.id.user_present_animation_delay) instanceof Integer) {
            delay = (int) v.getTag(R.id.user_present_animation_delay);
        }
        if (mMinDelay != Integer.MAX_VALUE) {
            // Example: a tag of 59 with a minimum of 40 gives 19, and the result is then clamped
            // to 0 to 300.
            delay = Math.max(0, delay - mMinDelay);
        }
        delay = Utilities.boundToRange(delay, 0, 300);

        // Alpha and the transform properties get separate easing but share the same delay.
        AnimConfig config1 = new AnimConfig(ViewProperty.ALPHA)
                .setEase(-2, 0.95f, 0.15f)
                .setDelay(delay);
        AnimConfig config2 = new AnimConfig(ViewProperty.SCALE_X, ViewProperty.SCALE_Y, ViewProperty.TRANSLATION_X, ViewProperty.TRANSLATION_Y)
                .setEase(-2, 0.78f, 0.35f)
                .setDelay(delay);

        IStateStyle iStateStyle;
        // Reusing one state object per view lets endAnimationIfNeed find and end it.
        if (v.getTag(R.id.user_present_animation_state_style) instanceof IStateStyle) {
            iStateStyle = (IStateStyle) v.getTag(R.id.user_present_animation_state_style);

        } else {
            iStateStyle = Folme.useAt(ViewTarget.sCreator.createTarget(v)).state();
            v.setTag(R.id.user_present_animation_state_style, iStateStyle);
        }
        iStateStyle.to(STATE_END, config1, config2);
    }

    private static void endAnimationIfNeed(View v) {
        if (v.getTag(R.id.user_present_animation_state_style) instanceof IStateStyle) {
            ((IStateStyle) v.getTag(R.id.user_present_animation_state_style)).end(
                    ViewProperty.ALPHA, ViewProperty.SCALE_X, ViewProperty.SCALE_Y,
                    ViewProperty.TRANSLATION_X, ViewProperty.TRANSLATION_Y);
        }
    }

}
