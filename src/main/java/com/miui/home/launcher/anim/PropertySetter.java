/*
 * Applies the property changes of a state change through one interface, so the same caller code
 * can either jump a view to its end values or animate it there. The base class writes each value
 * at once and reports no duration. The nested animated setter instead turns each changed value
 * into an animator of its current duration and hands it to the builder, which plays them all
 * together once built. In both paths an alpha change also switches the view between visible and
 * invisible around an alpha of 0.01.
 */
package com.miui.home.launcher.anim;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.util.Property;
import android.view.View;

/**
 * Sets view properties: at once in this base class, or through animators in
 * {@link AnimatedPropertySetter}.
 */
public class PropertySetter {
    /**
     * One shared instance for instant changes; it holds no state, so any caller can use it.
     */
    public static final PropertySetter NO_ANIM_PROPERTY_SETTER = new PropertySetter();

    public void setViewAlpha(View view, float alpha, TimeInterpolator interpolator) {
        if (view != null) {
            view.setAlpha(alpha);
            // Keeps visibility in step with the new alpha, so a view set to alpha 0 also becomes
            // invisible.
            AlphaUpdateListener.updateVisibility(view);
        }
    }

    public <T> void setFloat(T target, Property<T, Float> property, float value,
            TimeInterpolator interpolator) {
        if (target != null) {
            property.set(target, value);
        }
    }

    public long getDuration() {
        return 0;
    }

    public void setDuration(long duration) {
    }

    /** Hides a view whose alpha reached 0 and shows it again otherwise. */
    static class AlphaUpdateListener {
        static void updateVisibility(View view) {
            // Only VISIBLE and INVISIBLE are swapped; a GONE view is left as it is. Example: alpha
            // 0.005 hides a visible view, and 0.5 shows an invisible one.
            if (view.getAlpha() < 0.01f && view.getVisibility() == View.VISIBLE) {
                view.setVisibility(View.INVISIBLE);
            } else if (view.getAlpha() >= 0.01f && view.getVisibility() == View.INVISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    /** Adds an animator per changed property to the builder. */
    public static class AnimatedPropertySetter extends PropertySetter {
        private long mDuration;
        private final AnimatorSetBuilder mStateAnimator;

        /**
         * The duration applies to animators made after it is set; setDuration changes only the
         * later ones.
         */
        public AnimatedPropertySetter(long duration, AnimatorSetBuilder builder) {
            mDuration = duration;
            mStateAnimator = builder;
        }

        @Override
        public void setViewAlpha(View view, float alpha, TimeInterpolator interpolator) {
            // No animator is added when the alpha is already at the target, so unchanged views add
            // nothing to the set.
            if (view == null || view.getAlpha() == alpha) {
                return;
            }
            ObjectAnimator anim = ObjectAnimator.ofFloat(view, View.ALPHA, alpha);
            // Visibility is rechecked on every frame, so the view shows on the first frame above
            // 0.01 and hides once it fades below it.
            anim.addUpdateListener(animation -> AlphaUpdateListener.updateVisibility(view));
            anim.setDuration(mDuration).setInterpolator(interpolator);
            mStateAnimator.play(anim);
        }

        @Override
        public <T> void setFloat(T target, Property<T, Float> property, float value,
                TimeInterpolator interpolator) {
            // The boxed value read from the property is unboxed for the comparison; an equal value
            // adds no animator.
            if (target == null || property.get(target) == value) {
                return;
            }
            // Given one value, the animator starts from the property's value at the moment it
            // starts.
            ObjectAnimator anim = ObjectAnimator.ofFloat(target, property, value);
            anim.setDuration(mDuration).setInterpolator(interpolator);
            mStateAnimator.play(anim);
        }

        @Override
        public long getDuration() {
            return mDuration;
        }

        @Override
        public void setDuration(long duration) {
            mDuration = duration;
        }
    }
}
