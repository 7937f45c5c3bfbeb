/*
 * Wraps an AndroidX spring so callers can animate between any start and end values, given a
 * damping ratio and a response time. The spring drives an internal progress that starts at 0 and
 * settles at 1. The custom property maps each progress frame linearly onto mStart..mEnd before
 * handing it to the UpdateListener. Start, cancel and end are reported to an optional
 * AnimatorListenerAdapter, always with a null animator argument. A nested event-bus subscriber can
 * jump the animator to its end.
 */
package com.miui.home.common.animate;

import android.animation.AnimatorListenerAdapter;

import androidx.dynamicanimation.animation.FloatPropertyCompat;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import com.miui.home.launcher.common.messages.EndSpringAnimatorMessage;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 对{@link SpringAnimation}的包装类<br/>
 * <p>
 * 1.方便创建,只需要传入阻尼率、刚度参数以及{@code start} {@code end} <br/>
 * 动画进度在0到1之间变化，并映射到{@code start}和{@code end}之间 <br/>
 * 阻尼率参看{@link #getSpringForce(float, float, float)} <br/>
 * 提供方法支持你在运行动画时，跳到终点：{@link SpringAnimator#skipToEnd()} <br/>
 * <br/>
 * <br/>
 * 提供设置方法<br/>
 * 此类可以使用{@link SpringAnimator#setAnimatorListenerAdapter(AnimatorListenerAdapter)} <br/>
 * 设置{@link AnimatorListenerAdapter} 来响应动画的开始、结束、取消<br/>
 * <br/>
 * 可以使用{@link SpringAnimator#setUpdateListener(SpringAnimator.UpdateListener)} 设置动画数值响应<br/>
 * <br/>
 * 2.{@link SpringForce#DAMPING_RATIO_NO_BOUNCY}代表无弹跳<br/>
 * {@link SpringForce#DAMPING_RATIO_LOW_BOUNCY} 低弹跳<br/>
 * 可以使用{@link #stiffnessConvert(float)} 将响应时间转换为刚度 <br/>
 *
 */
public class SpringAnimator {
    private SpringAnimation mSpringAnimation;
    private AnimatorListenerAdapter mAnimatorListenerAdapter;
    private float mStart;
    private float mEnd;
    /**
     * The threshold is in progress units on the 0 to 1 scale, not in the mapped start..end units.
     */
    private float mMinVisibleChange = 0.0001f;
    private UpdateListener mUpdateListener;
    private EndAnimationMessageHandler mEndAnimationMessageHandler;

    public SpringAnimator(float dampingRatio, float stiffness, float start, float end) {
        this();
        setDampingResponse(dampingRatio, stiffness);
        setStartEnd(start, end);
    }

    public SpringAnimator() {
        // Instance field initializers run before the constructor body, so mProperty is already set
        // when it is passed here.
        mSpringAnimation = new SpringAnimation(this, mProperty);
        //设置初始值为0
        mSpringAnimation.setStartValue(0);
        mSpringAnimation.setMinimumVisibleChange(mMinVisibleChange);
        // The end listener fires for both natural ends and cancels. It first takes the end-message
        // handler off the event bus if it is registered there, then reports onAnimationEnd.
        mSpringAnimation.addEndListener((animation, canceled, value, velocity) -> {
            if (AsyncTaskExecutorHelper.getEventBus().isRegistered(mEndAnimationMessageHandler)) {
                AsyncTaskExecutorHelper.getEventBus().unregister(mEndAnimationMessageHandler);
            }
            if (mAnimatorListenerAdapter != null) {
                mAnimatorListenerAdapter.onAnimationEnd(null);
            }
        });
    }

    public Runnable getStartDelayRunnable() {
        return mStartDelayRunnable;
    }

    /**
     * Calls start() when run, so callers can post it with a delay.
     */
    private Runnable mStartDelayRunnable = () -> {
        start();
    };

    public void start() {
        mSpringAnimation.start();
        if (mAnimatorListenerAdapter != null) {
            mAnimatorListenerAdapter.onAnimationStart(null);
        }
    }

    //当进度值变化的大小小于该值时就判定动画为结束状态
    public void setMinVisibleChange(float minVisibleChange) {
        mMinVisibleChange = minVisibleChange;
        mSpringAnimation.setMinimumVisibleChange(minVisibleChange);
    }

    public void cancel() {
        // Cancelling an animation that is not running reports nothing.
        if (mSpringAnimation.isRunning()) {
            // The cancel is reported first, since the spring's cancel runs the end listener at once.
            if (mAnimatorListenerAdapter != null) {
                mAnimatorListenerAdapter.onAnimationCancel(null);
            }
            mSpringAnimation.cancel();
        }
    }

    public void skipToEnd() {
        if (mSpringAnimation.isRunning()) {
            mSpringAnimation.skipToEnd();
        }
    }

    public SpringAnimator setAnimatorListenerAdapter(AnimatorListenerAdapter animatorListenerAdapter) {
        mAnimatorListenerAdapter = animatorListenerAdapter;
        return this;
    }

    public static float stiffnessConvert(float newStiffness) {
        // Converts a response time into a stiffness as (2π / response)². For example, a response
        // of 0.5 gives (4π)², about 157.9.
        return (float) (Math.pow((2 * Math.PI / (newStiffness)), 2) * 1F);
    }

    public static SpringForce getSpringForce(float finalPosition, float dampingRatio, float stiffness) {
        SpringForce springForce = new SpringForce(finalPosition);
        springForce.setStiffness(stiffness);
        springForce.setDampingRatio(dampingRatio);
        return springForce;
    }

    private FloatPropertyCompat<SpringAnimator> mProperty =
            new FloatPropertyCompat<SpringAnimator>("value") {
                @Override
                public float getValue(SpringAnimator object) {
                    // This always reads 0, so the spring's start value comes from setStartValue(0)
                    // in the constructor and not from this property.
                    return 0;
                }

                @Override
                public void setValue(SpringAnimator springAnimator, float animatedValue) {
                    if (mUpdateListener != null) {
                        // Example: start 100, end 300 and progress 0.25 give 100 + 200 × 0.25 =
                        // 150. Start and end are read on every frame, so changing them mid-run
                        // takes effect on the next frame.
                        mUpdateListener.onAnimationUpdate(mStart + ((mEnd - mStart) * animatedValue));
                    }
                }
            };

    public SpringAnimator setStartEnd(float start, float end) {
        mStart = start;
        mEnd = end;
        return this;
    }

    /**
     * Returns the mapped end value, not the spring's final progress of 1.
     */
    public float getEndValue() {
        return mEnd;
    }

    public SpringAnimator setDampingResponse(float dampingRatio, float stiffness) {
        // The final position is fixed at 1 so that progress always runs from 0 to 1. The stiffness
        // argument is treated as a response time and converted first.
        mSpringAnimation.setSpring(getSpringForce(1f, dampingRatio, stiffnessConvert(stiffness)));
        return this;
    }

    public boolean isRunning() {
        return mSpringAnimation.isRunning();
    }

    public SpringAnimator setUpdateListener(UpdateListener updateListener) {
        mUpdateListener = updateListener;
        return this;
    }

    public interface UpdateListener {
        void onAnimationUpdate(float value);
    }

    public SpringAnimation getSpringAnimation() {
        return mSpringAnimation;
    }

    private static class EndAnimationMessageHandler {
        /**
         * The reference is weak, so an event-bus registration does not keep the animator alive.
         */
        private WeakReference<SpringAnimator> mWkAnimator;

        /**
         * Runs on the main thread and skips a still-reachable animator to its end. skipToEnd
         * ignores animators that are not running.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(EndSpringAnimatorMessage msg) {
            SpringAnimator animator;
            if (mWkAnimator != null && ((animator = mWkAnimator.get()) != null)) {
                animator.skipToEnd();
            }
        }
    }
}
