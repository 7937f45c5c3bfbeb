package com.miui.maml;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/** Stand-in for the markup renderer's drawable (not served): draws a grey rectangle in its bounds. */
public class MamlDrawable extends Drawable {
    @Override
    public void draw(Canvas canvas) {
        canvas.drawColor(Color.LTGRAY);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
