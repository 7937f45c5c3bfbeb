/*
 * Runs one spring per foreground layer toward a shared target offset, keyed by layer so callers
 * can read each layer's current offset. onStart builds the springs around one shared
 * SimpleOffsetProvider. onUpdate writes the new target into that provider and retargets each
 * spring. No listener is attached, so no layer is translated here; callers read
 * getCurrentOffsetX/Y, which return 0 for a layer with no animation.
 */
package com.miui.home.launcher.graphics.drawable;

import android.animation.AnimatorListenerAdapter;

import java.util.HashMap;

public class SpringLayerFloatingController {
    private LayerAdaptiveIconDrawable mDrawable;

    private final HashMap<LayerAdaptiveIconDrawable.Layer, SpringLayerAnimation> mAnimations = new HashMap<>();

    public SpringLayerFloatingController(LayerAdaptiveIconDrawable drawable) {
        mDrawable = drawable;
    }

    public void onStart(float offsetX, float offsetY, float velocityX, float velocityY) {
        // If the drawable or its layer list is null, the previous animations stay in place.
        if (mDrawable != null && mDrawable.getForegroundLayers() != null) {
            mAnimations.clear();

            // 所有图层共用同一个偏移提供者
            SpringLayerAnimation.SimpleOffsetProvider viewOffsetProvider = new SpringLayerAnimation.SimpleOffsetProvider();
            for (LayerAdaptiveIconDrawable.Layer layer : mDrawable.getForegroundLayers()) {
                // The cap at 10 limits the damping ratio to 0.4. Index 0 is kept and gives damping
                // 0, and index 5 gives 0.2.
                int animationIndex = Math.min(layer.getAnimationIndex(), 10);
                if (animationIndex < 0) continue;

                SpringLayerAnimation animation
                        = new SpringLayerAnimation(
                        layer,
                        0.99f,
                        0.04f * animationIndex,
                        viewOffsetProvider,
                        null
                );
                animation.start(
                        offsetX,
                        offsetY,
                        velocityX,
                        velocityY
                );
                // A layer that appears twice keeps only its later animation.
                mAnimations.put(layer, animation);
            }
        }
    }

    public void onUpdate(float offsetX, float offsetY) {
        for (SpringLayerAnimation animation : mAnimations.values()) {
            // The provider is shared, so every iteration writes the same values again before
            // retargeting its own spring.
            animation.updateProviderOffset(offsetX, offsetY);
            animation.updateFinalPosition();
        }
    }

    public float getCurrentOffsetX(LayerAdaptiveIconDrawable.Layer layer) {
        SpringLayerAnimation animation = mAnimations.get(layer);
        return animation != null ? animation.getCurrentOffsetX() : 0f;
    }

    public float getCurrentOffsetY(LayerAdaptiveIconDrawable.Layer layer) {
        SpringLayerAnimation animation = mAnimations.get(layer);
        return animation != null ? animation.getCurrentOffsetY() : 0f;
    }

    /**
     * Returns true if any spring is still moving, and false when there are no animations.
     */
    public boolean isRunning() {
        for (SpringLayerAnimation animation : mAnimations.values()) {
            if (animation.isRunning()) {
                return true;
            }
        }

        return false;
    }

    public void cancel() {
        for (SpringLayerAnimation animation : mAnimations.values()) {
            animation.cancel();
        }
    }

    /**
     * Listeners attach only to the current animations, and onStart rebuilds them, so add listeners
     * after onStart.
     */
    public void addAnimatorListener(AnimatorListenerAdapter listener) {
        for (SpringLayerAnimation animation : mAnimations.values()) {
            animation.addAnimatorListener(listener);
        }
    }

    public void removeAnimatorListener(AnimatorListenerAdapter listener) {
        for (SpringLayerAnimation animation : mAnimations.values()) {
            animation.removeAnimatorListener(listener);
        }
    }
}
