/*
 * ImageView that draws with anti-aliasing and bitmap filtering switched on. The filter is built
 * once in the constructor and set on the canvas before each draw.
 */
package com.miui.home.launcher.shortcuts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AntiAliasImageView extends ImageView {

    private PaintFlagsDrawFilter mPaintFlagsDrawFilter;

    public AntiAliasImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A clear mask of 0 removes no flags; the second mask adds anti-aliasing and bitmap
        // filtering.
        mPaintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Set before super.onDraw so that it covers the drawable's drawing.
        canvas.setDrawFilter(mPaintFlagsDrawFilter);
        super.onDraw(canvas);
    }
}
