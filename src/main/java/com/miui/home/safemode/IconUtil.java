package com.miui.home.safemode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Gives app icons the rounded square shape of the home screen.
 */
public class IconUtil {
    private static final int ICON_SIZE = 144;
    private static final float CORNER_RATIO = 0.25f;

    /** The icon drawn into a rounded square; null stays null. */
    public static Drawable generateIconStyleDrawable(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Path clip = new Path();
        float radius = ICON_SIZE * CORNER_RATIO;
        clip.addRoundRect(new RectF(0, 0, ICON_SIZE, ICON_SIZE), radius, radius, Path.Direction.CW);
        canvas.clipPath(clip);
        drawable.setBounds(0, 0, ICON_SIZE, ICON_SIZE);
        drawable.draw(canvas);
        return new BitmapDrawable(null, bitmap);
    }
}
