/*
 * CaretDrawable sets up its paint once and rebuilds the caret path from the current bounds on
 * every draw, so it scales with whatever size it is given. Its intrinsic size is a square taken
 * from a dimension resource. Colour, alpha and colour filter all go to the same paint and trigger
 * a redraw.
 */
package com.miui.home.launcher.pageindicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.miui.home.R;

/**
 * An upward caret (a chevron) drawn as a white stroke in the middle of the bounds; it hints that
 * the all-apps list opens by swiping up.
 */
public class CaretDrawable extends Drawable {
    private final Paint mCaretPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final int mCaretSizePx;

    public CaretDrawable(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        mCaretSizePx = context.getResources().getDimensionPixelSize(R.dimen.all_apps_caret_size);
        mCaretPaint.setColor(Color.WHITE);
        mCaretPaint.setStyle(Paint.Style.STROKE);
        // Stroke of 2 dp, converted to pixels with the display density.
        mCaretPaint.setStrokeWidth(2 * density);
        mCaretPaint.setStrokeCap(Paint.Cap.ROUND);
        mCaretPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setPaintColor(int color) {
        mCaretPaint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Insets the caret by the stroke width on each side so the round caps stay inside the
        // bounds. Example: bounds 48×48 at density 2 give pad 4 and width 40; height is 12 and top
        // is 18. The path then runs (4,30) to (24,18) to (44,30).
        float pad = mCaretPaint.getStrokeWidth();
        float width = bounds.width() - 2 * pad;
        float height = bounds.height() / 4f;
        float left = bounds.left + pad;
        float top = bounds.exactCenterY() - height / 2;
        // The same Path object is reused, so it must be reset or each draw would add more
        // segments.
        mPath.reset();
        mPath.moveTo(left, top + height);
        mPath.lineTo(left + width / 2, top);
        mPath.lineTo(left + width, top + height);
        canvas.drawPath(mPath, mCaretPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mCaretPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mCaretPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        return mCaretSizePx;
    }

    @Override
    public int getIntrinsicHeight() {
        return mCaretSizePx;
    }

    @Override
    public int getOpacity() {
        // Translucent because only the stroke pixels are painted and the rest of the bounds stays
        // transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
