/*
 * Drives one icon layer with one SpringLayerAnimator. start seeds the offsets and velocities. On
 * each frame, onAnimationUpdate subtracts the OffsetProvider's current offset from the spring
 * value, stores the result as the layer's current offset, and passes it to the optional listener.
 * updateFinalPosition retargets the spring at the provider's offset, so the layer trails a moving
 * target and settles on it. ViewOffsetProvider reads another animator's live value, and
 * SimpleOffsetProvider holds offsets set through updateProviderOffset; one provider may be shared
 * by several animations.
 */
package com.miui.home.launcher.graphics.drawable;

import android.animation.AnimatorListenerAdapter;

public class SpringLayerAnimation implements SpringLayerAnimator.AnimatorUpdateListener {

    private float mCurrentOffsetX;
    private float mCurrentOffsetY;

    private final LayerAdaptiveIconDrawable.Layer mLayer;
    private final SpringLayerAnimator mAnimator;
    private final OffsetProvider mProvider;
    private AnimatorUpdateListener mUpdateListener;

    public SpringLayerAnimation(LayerAdaptiveIconDrawable.Layer layer, float stiffness, float dampingRatio, OffsetProvider offsetProvider, AnimatorUpdateListener listener) {
        mLayer = layer;
        mAnimator = new SpringLayerAnimator(
                stiffness,
                dampingRatio
        );
        // Registering this object makes onAnimationUpdate run on every animator frame.
        mAnimator.addUpdateListener(this);

        mProvider = offsetProvider;
        mUpdateListener = listener;
    }

    /**
     * 开始弹簧动画
     * @param offsetX 初始位置X偏移
     * @param offsetY 初始位置Y偏移
     * @param velocityX 初始X轴方向速度
     * @param velocityY 初始Y轴方向速度
     */
    public void start(float offsetX, float offsetY, float velocityX, float velocityY) {
        mAnimator.setValues(offsetX, offsetY, offsetX, offsetY, velocityX, velocityY);
        mAnimator.start();
    }

    @Override
    public void onAnimationUpdate(SpringLayerAnimator animator) {
        // The offset is relative to the provider. For example, a spring value of 30 with a
        // provider offset of 10 gives 20, and once the spring reaches the provider's offset the
        // result is 0.
        mCurrentOffsetX = mAnimator.getValueX() - mProvider.getViewOffsetX();
        mCurrentOffsetY = mAnimator.getValueY() - mProvider.getViewOffsetY();
        // The listener may be null; callers then read the offsets through the getters.
        if (mUpdateListener != null) {
            mUpdateListener.onAnimationUpdate(mLayer, mCurrentOffsetX, mCurrentOffsetY);
        }
    }

    public boolean isRunning() {
        return mAnimator.isRunning();
    }

    public void updateProviderOffset(float offsetX, float offsetY) {
        // ViewOffsetProvider keeps the no-op default setters, so this only changes a
        // SimpleOffsetProvider.
        if (mProvider != null) {
            mProvider.setViewOffsetX(offsetX);
            mProvider.setViewOffsetY(offsetY);
        }
    }

    /**
     * Call this after the provider's offset changes so the spring heads for the new target.
     */
    public void updateFinalPosition() {
        if (mProvider != null) {
            mAnimator.animateToFinalPositionX(mProvider.getViewOffsetX());
            mAnimator.animateToFinalPositionY(mProvider.getViewOffsetY());
        }
    }

    public void cancel() {
        mAnimator.cancel();
    }

    public void addAnimatorListener(AnimatorListenerAdapter listener) {
        mAnimator.addListener(listener);
    }

    public void removeAnimatorListener(AnimatorListenerAdapter listener) {
        mAnimator.removeListener(listener);
    }

    public float getCurrentOffsetX() {
        return mCurrentOffsetX;
    }

    public float getCurrentOffsetY() {
        return mCurrentOffsetY;
    }

    /**
     * Follows another animator's current value; its setters are the inherited no-ops.
     */
    public static class ViewOffsetProvider implements OffsetProvider {
        private final SpringLayerAnimator mAnimator;

        ViewOffsetProvider(SpringLayerAnimator animator) {
            mAnimator = animator;
        }

        @Override
        public float getViewOffsetX() {
            return mAnimator.getValueX();
        }

        @Override
        public float getViewOffsetY() {
            return mAnimator.getValueY();
        }
    }

    /**
     * Holds whatever offsets were last set; one instance can serve many animations.
     */
    public static class SimpleOffsetProvider implements OffsetProvider {
        float mOffsetX;
        float mOffsetY;

        @Override
        public void setViewOffsetX(float offset) {
            mOffsetX = offset;
        }

        @Override
        public void setViewOffsetY(float offset) {
            mOffsetY = offset;
        }

        @Override
        public float getViewOffsetX() {
            return mOffsetX;
        }

        @Override
        public float getViewOffsetY() {
            return mOffsetY;
        }
    }

    /**
     * Receives each frame's layer offset, relative to the provider.
     */
    public interface AnimatorUpdateListener {
        void onAnimationUpdate(LayerAdaptiveIconDrawable.Layer layer, float currentOffsetX, float currentOffsetY);
    }

    /**
     * Supplies the target offset; setters are optional and do nothing by default.
     */
    public interface OffsetProvider {
        float getViewOffsetX();
        float getViewOffsetY();

        default void setViewOffsetX(float offset) {}
        default void setViewOffsetY(float offset) {}
    }
}
