package com.miui.home.launcher.graphics.drawable;

import android.graphics.drawable.Drawable;

import com.miui.maml.AnimatingDrawable;

/**
 * Wraps AnimatingDrawable calls so the layers can pass any Drawable; other drawables give null,
 * false or the given default.
 */
class AnimatingDrawableCompat {
    static boolean isInstance(Drawable drawable) {
        return drawable instanceof AnimatingDrawable;
    }

    static Drawable getFancyDrawable(Drawable drawable) {
        return drawable instanceof AnimatingDrawable ? ((AnimatingDrawable) drawable).getFancyDrawable() : null;
    }

    static Drawable getQuietDrawable(Drawable drawable) {
        return drawable instanceof AnimatingDrawable ? ((AnimatingDrawable) drawable).getQuietDrawable() : null;
    }

    static Drawable getStartDrawable(Drawable drawable) {
        return drawable instanceof AnimatingDrawable ? ((AnimatingDrawable) drawable).getStartDrawable() : null;
    }

    static int getAnimationIndex(Drawable drawable, int defaultVal) {
        return drawable instanceof AnimatingDrawable ? ((AnimatingDrawable) drawable).getAnimIndex() : defaultVal;
    }

    static boolean isOnlyFancyWork(Drawable drawable) {
        return drawable instanceof AnimatingDrawable && ((AnimatingDrawable) drawable).isOnlyFancyWork();
    }

    static boolean isOnlyQuietWork(Drawable drawable) {
        return drawable instanceof AnimatingDrawable && ((AnimatingDrawable) drawable).isOnlyQuietWork();
    }
}
