/*
 * Wraps the MAML AnimatingDrawable API so callers can pass any Drawable: each method checks the
 * runtime type and forwards only on a match.
 */
package com.miui.home.common.drawable;

import android.graphics.drawable.Drawable;

import com.miui.maml.AnimatingDrawable;

@SuppressWarnings("PMD")
public class AnimatingDrawableCompat {
    public static boolean isInstance(Drawable drawable) {
        return drawable instanceof AnimatingDrawable;
    }

    /**
     * Other drawables, including null, yield null, so callers must handle a missing fancy, quiet
     * or start drawable.
     */
    public static Drawable getFancyDrawable(Drawable drawable) {
        return drawable instanceof AnimatingDrawable ? ((AnimatingDrawable) drawable).getFancyDrawable() : null;
    }

    public static Drawable getQuietDrawable(Drawable drawable) {
        return drawable instanceof AnimatingDrawable ? ((AnimatingDrawable) drawable).getQuietDrawable() : null;
    }

    public static Drawable getStartDrawable(Drawable drawable) {
        return drawable instanceof AnimatingDrawable ? ((AnimatingDrawable) drawable).getStartDrawable() : null;
    }

    /**
     * Non-animating drawables return defaultVal instead, letting the caller choose the fallback.
     */
    public static int getAnimationIndex(Drawable drawable, int defaultVal) {
        return drawable instanceof AnimatingDrawable ? ((AnimatingDrawable) drawable).getAnimIndex() : defaultVal;
    }

    /**
     * Both only-work queries answer false for anything that is not an AnimatingDrawable.
     */
    public static boolean isOnlyFancyWork(Drawable drawable) {
        return drawable instanceof AnimatingDrawable ? ((AnimatingDrawable) drawable).isOnlyFancyWork() : false;
    }

    public static boolean isOnlyQuietWork(Drawable drawable) {
        return drawable instanceof AnimatingDrawable ? ((AnimatingDrawable) drawable).isOnlyQuietWork() : false;
    }
}
