package com.miui.home.common.drawable;

import android.graphics.drawable.Drawable;

import com.miui.maml.AnimatingDrawable;

/**
 * Wraps AnimatingDrawable calls so callers can pass any Drawable without type checks.
 */
@SuppressWarnings("PMD")
class AnimatingDrawableCompat {
    static boolean isInstance(Drawable drawable) {
        return drawable instanceof AnimatingDrawable;
    }

    /**
     * Returns null when the drawable is not an AnimatingDrawable.
     */
    static Drawable getFancyDrawable(Drawable drawable) {
        return drawable instanceof AnimatingDrawable ? ((AnimatingDrawable) drawable).getFancyDrawable() : null;
    }

    static Drawable getQuietDrawable(Drawable drawable) {
        return drawable instanceof AnimatingDrawable ? ((AnimatingDrawable) drawable).getQuietDrawable() : null;
    }

    /**
     * Falls back to defaultVal for any other drawable type.
     */
    static int getAnimationIndex(Drawable drawable, int defaultVal) {
        return drawable instanceof AnimatingDrawable ? ((AnimatingDrawable) drawable).getAnimIndex() : defaultVal;
    }

    /**
     * Returns false for any other drawable type; the same holds for isOnlyQuietWork.
     */
    static boolean isOnlyFancyWork(Drawable drawable) {
        return drawable instanceof AnimatingDrawable ? ((AnimatingDrawable) drawable).isOnlyFancyWork() : false;
    }

    static boolean isOnlyQuietWork(Drawable drawable) {
        return drawable instanceof AnimatingDrawable ? ((AnimatingDrawable) drawable).isOnlyQuietWork() : false;
    }
}
