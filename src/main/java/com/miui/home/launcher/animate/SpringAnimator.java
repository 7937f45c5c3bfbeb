/*
 * Runs an androidx SpringAnimation on a normalized position that springs from 0 toward 1. Each
 * frame goes to an UpdateListener, mapped linearly onto the start–end range set by setStartEnd.
 * Damping and response set the spring force, start or startDelay launch it, and cancel or
 * skipToEnd stop it. An optional AnimatorListenerAdapter is told of start, cancel and end. A
 * handler registered on the event bus lets an EndSpringAnimatorMessage skip the spring to its end;
 * the spring's end listener unregisters it, so registerEndAnimationMessage has to be called again
 * for each run that should react.
 */
package com.miui.home.launcher.animate;

import android.animation.AnimatorListenerAdapter;

import androidx.dynamicanimation.animation.FloatPropertyCompat;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.common.messages.EndSpringAnimatorMessage;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SpringAnimator {
    private UpdateListener mUpdateListener;
    /**
     * Measured on the 0–1 normalized scale, not on the start–end range: with start 0 and end 200,
     * the default 0.0001 equals 0.02 output units.
     */
    private float mMinVisibleChange = 0.0001f;
    private float mStart;
    private float mEnd;
    private SpringAnimation mSpringAnimation;
    private FloatPropertyCompat<SpringAnimator> mProperty = new FloatPropertyCompat<SpringAnimator>("value") {
        @Override
        public float getValue(SpringAnimator object) {
            // Reports 0 to match the start value set in the constructor, since the real output
            // lives only in mStart and mEnd.
            return 0;
        }

        @Override
        public void setValue(SpringAnimator object, float value) {
            if (mUpdateListener != null) {
                // Example: start 100, end 300 and a spring value of 0.5 give 200; an underdamped
                // overshoot to 1.1 gives 320, past the end.
                mUpdateListener.onAnimationUpdate(mStart + (mEnd - mStart) * value);
            }
        }
    };

    private AnimatorListenerAdapter mAnimatorListenerAdapter;
    /**
     * The same runnable instance is both posted and removed, so cancel can drop a start queued by
     * startDelay.
     */
    private Runnable mStartDelayRunnable = this::start;
    private EndAnimationMessageHandler mEndAnimationMessageHandler;

    public SpringAnimator() {
        mSpringAnimation = new SpringAnimation(this, mProperty);
        mSpringAnimation.setStartValue(0f);
        mSpringAnimation.setMinimumVisibleChange(mMinVisibleChange);
        // The end listener runs for both a finished and a canceled spring, so the bus handler is
        // released either way, and after a cancel onAnimationEnd follows onAnimationCancel.
        mSpringAnimation.addEndListener((animation, canceled, value, velocity) -> {
            if (AsyncTaskExecutorHelper.getEventBus().isRegistered(mEndAnimationMessageHandler)) {
                AsyncTaskExecutorHelper.getEventBus().unregister(mEndAnimationMessageHandler);
            }
            if (mAnimatorListenerAdapter != null) {
                mAnimatorListenerAdapter.onAnimationEnd(null);
            }
        });
    }

    public SpringAnimator setUpdateListener(UpdateListener updateListener) {
        this.mUpdateListener = updateListener;
        return this;
    }


    /**
     * this() must run first so the SpringAnimation exists before setDampingResponse installs its
     * spring.
     */
    public SpringAnimator(float damping, float responseSpeed, float start, float end) {
        this();
        setDampingResponse(damping, responseSpeed);
        setStartEnd(start, end);
    }

    /**
     * onAnimationStart is reported after the spring is started; every listener callback here gets
     * null in place of an Animator.
     */
    public void start() {
        mSpringAnimation.start();
        if (mAnimatorListenerAdapter != null) {
            mAnimatorListenerAdapter.onAnimationStart(null);
        }
    }

    public void setMinVisibleChange(float mMinVisibleChange) {
        this.mMinVisibleChange = mMinVisibleChange;
        mSpringAnimation.setMinimumVisibleChange(mMinVisibleChange);
    }

    public void cancel() {
        // Drops a pending delayed start even when the spring is not running yet.
        Utilities.useViewToRemoveCallbacks(mStartDelayRunnable);
        if (mSpringAnimation.isRunning()) {
            // The cancel is reported first, since the spring's cancel runs the end listener at once.
            if (mAnimatorListenerAdapter != null) {
                mAnimatorListenerAdapter.onAnimationCancel(null);
            }
            mSpringAnimation.cancel();
        }
    }

    public void skipToEnd() {
        // Nothing happens for an idle spring, so a bus message arriving between runs is ignored.
        if (mSpringAnimation.isRunning()) {
            mSpringAnimation.skipToEnd();
        }
    }

    public void startDelay(long time) {
        Utilities.useViewToPostDelay(mStartDelayRunnable, time);
    }

    /** Lets an EndSpringAnimatorMessage on the event bus skip this spring to its end. */
    public void registerEndAnimationMessage() {
        // The handler is created once and reused, and the isRegistered check makes repeated calls
        // harmless.
        if (mEndAnimationMessageHandler == null) {
            mEndAnimationMessageHandler = new EndAnimationMessageHandler();
            mEndAnimationMessageHandler.mWkAnimator = new WeakReference<>(this);
        }
        if (!AsyncTaskExecutorHelper.getEventBus().isRegistered(mEndAnimationMessageHandler)) {
            AsyncTaskExecutorHelper.getEventBus().register(mEndAnimationMessageHandler);
        }
    }

    public SpringAnimator setAnimatorListenerAdapter(AnimatorListenerAdapter animatorListenerAdapter) {
        this.mAnimatorListenerAdapter = animatorListenerAdapter;
        return this;
    }

    /**
     * Example: a response of 0.5 gives (2π/0.5)² ≈ 157.9, and halving the response quadruples the
     * stiffness; a response of 0 divides by zero and yields infinity.
     */
    public static float stiffnessConvert(float responseSpeed) {
        // stiffness = mass * (2 * PI / response)^2, with a mass of 1
        return (float) (1 * (Math.pow(2 * Math.PI / responseSpeed, 2)));
    }

    public static SpringForce getSpringForce(float finalPosition, float damping, float stiffness) {
        SpringForce springForce = new SpringForce(finalPosition);
        springForce.setStiffness(stiffness);
        springForce.setDampingRatio(damping);
        return springForce;
    }

    public SpringAnimator setStartEnd(float start, float end) {
        this.mStart = start;
        this.mEnd = end;
        return this;
    }

    public SpringAnimator setDampingResponse(float damping, float responseSpeed) {
        // The final position is 1 because the spring works in normalized units; the actual target
        // comes from mEnd at update time.
        SpringForce springForce = getSpringForce(1f, damping, SpringAnimator.stiffnessConvert(responseSpeed));
        mSpringAnimation.setSpring(springForce);
        return this;
    }

    public boolean isRunning() {
        return mSpringAnimation.isRunning();
    }

    public SpringAnimation getSpringAnimation() {
        return mSpringAnimation;
    }

    public interface UpdateListener {
        void onAnimationUpdate(float value);
    }

    private static class EndAnimationMessageHandler {
        /**
         * Held weakly so the bus registration does not keep the animator reachable; once the
         * animator is collected, a message does nothing.
         */
        private WeakReference<SpringAnimator> mWkAnimator;

        /**
         * Delivered on the main thread, where skipToEnd is then called.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(EndSpringAnimatorMessage message) {
            if (mWkAnimator != null) {
                SpringAnimator animator = mWkAnimator.get();
                if (animator != null) {
                    animator.skipToEnd();
                }
            }
        }
    }
}
