/*
 * Draws a white ring, filled while ToggleManagerUtils reports the toggle with this code as on. The
 * status is read on each draw, so a change shows only after the drawable is redrawn. Alpha and
 * color filter both go to the one paint.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.miui.launcher.utils.ToggleManagerUtils;

/**
 * The generic picture of a system toggle, used when the theme has no image for it: a ring that is
 * filled while the toggle is on.
 */
public class ToggleDrawable extends Drawable {
    private final int mCode;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mSize;

    public ToggleDrawable(Context context, int code) {
        mCode = code;
        // The intrinsic size is 48 dp, so at density 2 it is 96 px square.
        mSize = (int) (48 * context.getResources().getDisplayMetrics().density);
        mPaint.setColor(0xFFFFFFFF);
        mPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The radius is pulled in by the stroke width so the stroke stays inside the bounds: 96 px
        // bounds at density 2 give 48 - 6 = 42. Tiny bounds are clamped to zero below.
        float radius = Math.min(bounds.width(), bounds.height()) / 2f - mPaint.getStrokeWidth();
        mPaint.setStyle(ToggleManagerUtils.getStatus(mCode) ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), Math.max(0f, radius), mPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return mSize;
    }

    @Override
    public int getIntrinsicHeight() {
        return mSize;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Only the ring's pixels are painted, so the corners stay transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
