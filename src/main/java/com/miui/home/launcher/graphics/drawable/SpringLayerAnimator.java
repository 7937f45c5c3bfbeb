/*
 * Drives two independent springs, one for an x value and one for a y value, behind the Animator
 * interface so callers can treat the pair as one animation. Both springs share one damping ratio
 * and stiffness. Callers load start, target and start velocity through setValues, may set a start
 * delay, then call start. Each spring reports its frames and its end back to this animator, which
 * passes frames to its own update listeners and reports one end once neither spring runs.
 * setDuration, getDuration and setInterpolator throw.
 */
package com.miui.home.launcher.graphics.drawable;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.os.Handler;
import android.os.Looper;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.FloatPropertyCompat;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import com.miui.home.common.animate.SpringAnimator;
import com.miui.home.launcher.animate.SpringAnimationReflectUtils;

import java.util.ArrayList;

/**
 * Simulating ValueAnimator, encapsulates SpringAnimation
 */
public class SpringLayerAnimator extends Animator implements DynamicAnimation.OnAnimationUpdateListener, DynamicAnimation.OnAnimationEndListener {

    /**
     * Both springs are built with this animator as their update listener and their end listener.
     */
    private final SpringFloatValue mSpringX;
    private final SpringFloatValue mSpringY;
    /**
     * Created on the first addUpdateListener call; while it is null, frame updates notify no one.
     */
    private ArrayList<AnimatorUpdateListener> mUpdateListeners = null;
    /**
     * Milliseconds that start waits before the springs begin; zero or a negative value starts them
     * at once.
     */
    private long mDelay;
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs the delayed start; Handler() binds it to the looper of the thread that constructed this
     * animator.
     */
    private Handler mHandler;

    public SpringLayerAnimator(float dampingRatio, float stiffness) {
        mSpringX =
                new SpringFloatValue(
                        this,
                        this,
                        dampingRatio,
                        stiffness);
        mSpringY =
                new SpringFloatValue(
                        this,
                        this,
                        dampingRatio,
                        stiffness);
        mHandler = new Handler();
    }

    @Override
    public long getStartDelay() {
        return mDelay;
    }

    @Override
    public void setStartDelay(long startDelay) {
        mDelay = startDelay;
    }

    @Override
    public Animator setDuration(long duration) {
        throw new RuntimeException("not support");
    }

    @Override
    public long getDuration() {
        throw new RuntimeException("not support");
    }

    @Override
    public void setInterpolator(TimeInterpolator value) {
        throw new RuntimeException("not support");
    }

    /**
     * True while either spring moves; during a pending start delay both springs are idle, so this
     * returns false.
     */
    @Override
    public boolean isRunning() {
        return mSpringX.isRunning() || mSpringY.isRunning();
    }

    /**
     * Loads both springs before start: x gets startX, targetX and startVX, and y gets startY,
     * targetY and startVY.
     */
    public void setValues(float startX, float startY, float targetX, float targetY, float startVX, float startVY) {
        mSpringX.setValues(startX, targetX, startVX);
        mSpringY.setValues(startY, targetY, startVY);
    }

    /**
     * Applies one minimum visible change to both springs; SpringAnimation uses it to judge how
     * small a change still counts, which affects when a spring comes to rest.
     */
    public void setMinimunVisible(float minimunVisible) {
        mSpringX.setMinimunVisible(minimunVisible);
        mSpringY.setMinimunVisible(minimunVisible);
    }

    @Override
    public void start() {
        // Example: with a 150 ms delay, nothing moves and no start callback fires until the posted
        // runnable runs 150 ms later.
        if (getStartDelay() <= 0) {
            startAnim();
        } else {
            // The posted start is removed by cancel(), so cancelling during the delay keeps
            // both springs from starting afterwards.
            mHandler.postDelayed(() -> {
                startAnim();
            }, getStartDelay());
        }
    }

    /**
     * Starts x, then y, then tells every AnimatorListener; after a delayed start this happens only
     * once the delay has passed.
     */
    private void startAnim() {
        mSpringX.start();
        mSpringY.start();

        if(getListeners() != null){
            for (AnimatorListener al : getListeners()) {
                al.onAnimationStart(this);
            }
        }
    }

    @Override
    public void cancel() {
        mHandler.removeCallbacksAndMessages(null);
        mSpringX.cancel();
        mSpringY.cancel();

        // Cancel callbacks reach every listener, even when the springs were idle or the start was
        // still pending.
        if(getListeners() != null){
            for (AnimatorListener al : getListeners()) {
                al.onAnimationCancel(this);
            }
        }
    }

    /** Moves the x spring's target, starting it when it rests. */
    public void animateToFinalPositionX(float finalPosition) {
        mSpringX.animateToFinalPosition(finalPosition);
    }

    /** Moves the y spring's target, starting it when it rests. */
    public void animateToFinalPositionY(float finalPosition) {
        mSpringY.animateToFinalPosition(finalPosition);
    }

    /**
     * Current x value, which the spring writes each frame through the VALUE property.
     */
    public float getValueX() {
        return mSpringX.getValue();
    }

    public float getValueY() {
        return mSpringY.getValue();
    }

    /**
     * Each spring calls this once per frame, so while both move the update listeners hear once per
     * spring per frame. They receive this animator, not the spring, and read values through
     * getValueX and getValueY.
     */
    @Override
    public void onAnimationUpdate(DynamicAnimation dynamicAnimation, float value, float velocity) {
        if (mUpdateListeners != null) {
            for (AnimatorUpdateListener listener : mUpdateListeners) {
                listener.onAnimationUpdate(this);
            }
        }
    }

    /**
     * Each spring's end lands here. Returning while the other spring still runs means listeners
     * get a single onAnimationEnd, after the last spring stops. The canceled flag is not passed
     * on.
     */
    @Override
    public void onAnimationEnd(DynamicAnimation dynamicAnimation, boolean canceled, float value, float velocity) {
        if (isRunning()) {
            return;
        }

        if(getListeners() != null){
            for (AnimatorListener al : getListeners()) {
                al.onAnimationEnd(this);
            }
        }
    }


    public void addUpdateListener(AnimatorUpdateListener listener){
        if (mUpdateListeners == null) {
            mUpdateListeners = new ArrayList<>();
        }
        mUpdateListeners.add(listener);
    }

    public interface AnimatorUpdateListener {
        void onAnimationUpdate(SpringLayerAnimator animation);
    }

    /**
     * Holds one animated float in mValue together with the SpringAnimation that drives it; the
     * spring reads and writes mValue only through VALUE.
     */
    private static class SpringFloatValue {
        private static final FloatPropertyCompat<SpringFloatValue> VALUE =
                new FloatPropertyCompat<SpringFloatValue>("value") {
                    @Override
                    public float getValue(SpringFloatValue object) {
                        return object.getValue();
                    }

                    @Override
                    public void setValue(SpringFloatValue object, float value) {
                        object.setValue(value);
                    }
                };

        private float mValue;
        private final SpringAnimation mSpring;

        SpringFloatValue(DynamicAnimation.OnAnimationUpdateListener updateListener, DynamicAnimation.OnAnimationEndListener endListener,
                         float damping, float stiffness) {
            // The final position is 0 until setValues or animateToFinalPosition sets a target; the
            // stiffness goes through SpringAnimator.stiffnessConvert before the force gets it.
            mSpring = new SpringAnimation(this, VALUE, 0)
                    .setSpring(new SpringForce(0)
                            .setDampingRatio(damping)
                            .setStiffness(SpringAnimator.stiffnessConvert(stiffness)));
            mSpring.addUpdateListener(updateListener);
            mSpring.addEndListener(endListener);
        }

        private float getValue() {
            return mValue;
        }

        private void setValue(float value) {
            mValue = value;
        }

        private boolean isRunning() {
            return mSpring.isRunning();
        }

        /**
         * Writes mValue along with the spring's start value, so getValue returns the start even
         * before the first frame.
         */
        private void setValues(float startValue, float targetValue, float velocity) {
            mValue = startValue;
            mSpring.setStartValue(startValue);
            mSpring.getSpring().setFinalPosition(targetValue);
            mSpring.setStartVelocity(velocity);
        }

        private void animateToFinalPosition(float finalPosition) {
            mSpring.animateToFinalPosition(finalPosition);
        }

        private void setMinimunVisible(float minimunVisible) {
            mSpring.setMinimumVisibleChange(minimunVisible);
        }

        public void start() {
            SpringAnimationReflectUtils.start(mSpring);
        }

        private void cancel() {
            SpringAnimationReflectUtils.cancel(mSpring);
        }

    }
}
