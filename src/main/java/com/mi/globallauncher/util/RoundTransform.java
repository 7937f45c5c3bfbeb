/*
 * Picasso transformation that redraws a bitmap as a rounded rectangle through a clamping shader.
 * It uses the fixed pixel radius when one is given, or half the shorter side when none is.
 */
package com.mi.globallauncher.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/** Rounds the corners of a loaded image; without a radius it cuts the image to a circle. */
public class RoundTransform implements Transformation {
    private final float mRadius;

    public RoundTransform() {
        // -1 marks "no radius"; any negative value is treated the same way in transform.
        this(-1);
    }

    /** @param radius the corner radius in pixels */
    public RoundTransform(float radius) {
        mRadius = radius;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // Example: a 100x60 image with no radius gets 30, so its short ends become semicircles; a
        // square image becomes a circle.
        float radius = mRadius >= 0 ? mRadius : Math.min(width, height) / 2f;
        new Canvas(result).drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        // Picasso expects the source to be recycled when a different bitmap is returned.
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        // Picasso caches results by this key, so the radius must be part of it; the default
        // constructor gives "round(-1.0)".
        return "round(" + mRadius + ")";
    }
}
