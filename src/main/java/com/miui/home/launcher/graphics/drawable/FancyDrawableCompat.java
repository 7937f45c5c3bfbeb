package com.miui.home.launcher.graphics.drawable;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The shared fancy drawable helpers plus a draw clipped to the icon mask for the layers here.
 */
class FancyDrawableCompat extends com.miui.home.common.drawable.FancyDrawableCompat {
    /** Clips to the path for this draw only; the rect is not read. */
    static void draw(Drawable drawable, Canvas canvas, Rect rect, Path path) {
        canvas.save();
        canvas.clipPath(path);
        drawable.draw(canvas);
        canvas.restore();
    }
}
