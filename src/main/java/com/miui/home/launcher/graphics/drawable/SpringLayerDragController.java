/*
 * Makes foreground layers follow a drag with springs. onStart gives each layer that has a positive
 * animation index its own spring, and all of them share one ViewOffsetProvider that reads the drag
 * animator. onAnimationUpdate writes the resulting offsets into the layer translations. onUpdate
 * retargets every spring to the drag animator's current value and asks the container to redraw.
 * onStart must run before onUpdate has anything to update, and each call replaces the list.
 */
package com.miui.home.launcher.graphics.drawable;

import java.util.ArrayList;

public class SpringLayerDragController implements SpringLayerAnimation.AnimatorUpdateListener {
    private final LayerAdaptiveIconDrawableContainer mContainer;

    private final LayerAdaptiveIconDrawable mDrawable;

    private final ArrayList<SpringLayerAnimation> mAnimations = new ArrayList<>();

    public SpringLayerDragController(LayerAdaptiveIconDrawableContainer container, LayerAdaptiveIconDrawable drawable) {
        mContainer = container;
        mDrawable = drawable;
    }

    public void onStart(float offsetX, float offsetY, float velocityX, float velocityY, SpringLayerAnimator animator) {
        mAnimations.clear();
        SpringLayerAnimation.ViewOffsetProvider viewOffsetProvider = new SpringLayerAnimation.ViewOffsetProvider(animator);

        for (LayerAdaptiveIconDrawable.Layer layer : mDrawable.getForegroundLayers()) {
            int animationIndex = layer.getAnimationIndex();
            // Layers with index 0 or below get no spring and stay put.
            if (animationIndex <= 0) continue;

            // A higher index gives a softer, more damped spring. For example, index 1 gives
            // stiffness 0.82 and damping 0.18, and index 3 gives 0.66 and 0.24.
            SpringLayerAnimation animation
                    = new SpringLayerAnimation(
                    layer,
                    0.9f + (-0.08f * animationIndex),
                    0.15f + (animationIndex * 0.03f),
                    viewOffsetProvider,
                    this
            );
            animation.start(
                    offsetX,
                    offsetY,
                    velocityX,
                    velocityY
            );
            mAnimations.add(animation);
        }
    }

    public void onUpdate() {
        for (SpringLayerAnimation animation : mAnimations) {
            animation.updateFinalPosition();
        }

        mContainer.invalidateLayerAdaptiveIconDrawable();
    }

    @Override
    public void onAnimationUpdate(LayerAdaptiveIconDrawable.Layer layer, float currentOffsetX, float currentOffsetY) {
        // These offsets are relative to the drag animator's value, because that animator backs the
        // provider.
        layer.setTranslationX(currentOffsetX);
        layer.setTranslationY(currentOffsetY);
    }
}
