/*
 * Helpers for MAML FancyDrawable: a type test, drawing a drawable clipped to a path, and pushing a
 * ratio value into a FancyDrawable's variables.
 */
package com.miui.home.common.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.miui.launcher.utils.MamlUtils;
import com.miui.maml.FancyDrawable;
import com.miui.maml.ScreenElementRoot;

@SuppressWarnings("PMD")
public class FancyDrawableCompat {
    private static final Paint sPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG
            | Paint.ANTI_ALIAS_FLAG);
    private static final PorterDuffXfermode CLEAR = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    private static final PorterDuffXfermode DST_IN = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    private static final Path sInversePath = new Path();

    public static boolean isInstance(Drawable drawable) {
        return drawable instanceof FancyDrawable;
    }

    public static void draw(Drawable drawable, Canvas canvas, Rect rect, Path path) {
        // save and restore confine the clip to this one draw, so later drawing on the canvas is
        // not clipped by path.
        canvas.save();
        canvas.clipPath(path);
        drawable.draw(canvas);
        canvas.restore();
    }

    /**
     * Takes Object so callers need no cast; anything that is not a FancyDrawable, or one without a
     * root, is ignored.
     */
    public static void updateRatio(Object drawable, float ratio) {
        if (drawable instanceof FancyDrawable) {
            ScreenElementRoot root = ((FancyDrawable) drawable).getRoot();
            if (root == null) {
                return;
            }
            // Sets the variable named ratio on the drawable's root through MamlUtils.
            MamlUtils.updateVariable(root, root.getContext(), "ratio", ratio);
        }
    }
}
