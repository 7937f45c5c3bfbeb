/*
 * Fills with its color in SRC mode whenever the alpha byte (color >>> 24) is nonzero, replacing
 * destination pixels instead of blending over them; a fully transparent color draws as a plain
 * ColorDrawable.
 */
package com.miui.home.launcher.widget;

import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;

public class ClearColorDrawable extends ColorDrawable {
    @Override
    public void draw(Canvas canvas) {
        int color = getColor();
        if (color >>> 24 != 0) {
            canvas.drawColor(color, PorterDuff.Mode.SRC);
        } else {
            super.draw(canvas);
        }
    }
}
