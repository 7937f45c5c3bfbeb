/*
 * Resizes icon drawables to a target width, choosing the path by runtime type. Adaptive icons are
 * drawn into a new bitmap capped at that width. Bitmap icons are rescaled to a square of exactly
 * that size. Any other drawable comes back unchanged.
 */
package com.miui.miuiwidget.servicedelivery.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class IconScaleUtils {

    /**
     * 处理图标缩放
     *
     * @param context       context
     * @param drawable      原始图标Drawable
     * @param requiredWidth 期望宽
     * @return 缩放后的图标Drawable
     */
    public static Drawable scaleIconDrawable(Context context, Drawable drawable, int requiredWidth) {
        if (drawable == null) {
            return null;
        }
        // AdaptiveIconDrawable is checked first, and a drawable matching neither type is returned
        // unscaled.
        if (drawable instanceof AdaptiveIconDrawable) {
            return scaleAdaptiveIcon(context, (AdaptiveIconDrawable) drawable, requiredWidth);
        } else if (drawable instanceof BitmapDrawable) {
            return scaleDrawable(context, (BitmapDrawable) drawable, requiredWidth);
        } else {
            return drawable;
        }
    }

    private static Drawable scaleAdaptiveIcon(Context context, AdaptiveIconDrawable adaptiveIconDrawable, int requiredWidth) {
        if (adaptiveIconDrawable == null) {
            return null;
        }
        int intrinsicWidth = adaptiveIconDrawable.getIntrinsicWidth();
        int intrinsicHeight = adaptiveIconDrawable.getIntrinsicHeight();

        // Each side is capped on its own, so the icon is only ever shrunk: intrinsic 192x192 with
        // requiredWidth 144 gives a 144x144 bitmap, while 108x108 stays 108x108.
        intrinsicWidth = Math.min(intrinsicWidth, requiredWidth);
        intrinsicHeight = Math.min(intrinsicHeight, requiredWidth);
        // 需要处理一下自适应图标
        if (intrinsicWidth > 0 && intrinsicHeight > 0) {
            Bitmap bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The bounds are set on the passed-in drawable itself so that it fills the whole
            // canvas, and they stay changed after this returns.
            adaptiveIconDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            adaptiveIconDrawable.draw(canvas);
            return new BitmapDrawable(context.getResources(), bitmap);
        }
        // Reached when an intrinsic size is unknown (reported as -1) or requiredWidth is not
        // positive; the original drawable is then returned unscaled.
        return adaptiveIconDrawable;
    }

    private static Drawable scaleDrawable(Context context, BitmapDrawable drawable, int requiredWidth) {
        if (drawable == null) {
            return null;
        }
        // Scales to a requiredWidth square whatever the source aspect ratio, with filtering;
        // requiredWidth must be positive, because Bitmap rejects non-positive sizes.
        Bitmap bitmap = Bitmap.createScaledBitmap(drawable.getBitmap(), requiredWidth, requiredWidth, true);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

}
