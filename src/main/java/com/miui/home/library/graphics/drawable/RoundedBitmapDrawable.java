/*
 * Paints a bitmap into its bounds as a rounded rectangle through a clamped bitmap shader. The
 * constructor records the density-scaled size as the intrinsic size. Each bounds change rebuilds
 * the shader matrix so that the bitmap fills the bounds exactly. draw then fills the rounded rect
 * with that shader, and alpha and the color filter apply through the paint.
 */
package com.miui.home.library.graphics.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap stretched over its bounds with rounded corners; draws nothing without a bitmap.
 */
public class RoundedBitmapDrawable extends Drawable {
    private final Bitmap mBitmap;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Matrix mShaderMatrix = new Matrix();
    private final RectF mDstRect = new RectF();
    private final int mBitmapWidth;
    private final int mBitmapHeight;
    private float mCornerRadius;

    RoundedBitmapDrawable(Resources res, Bitmap bitmap) {
        mBitmap = bitmap;
        if (bitmap != null) {
            // Without resources the bitmap's own density is used, so the intrinsic size equals its
            // pixel size; e.g. a 100 px bitmap at 160 dpi reports 300 on a 480 dpi display.
            int density = res != null ? res.getDisplayMetrics().densityDpi : bitmap.getDensity();
            mBitmapWidth = bitmap.getScaledWidth(density);
            mBitmapHeight = bitmap.getScaledHeight(density);
            mPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        } else {
            // -1 is the Drawable convention for having no intrinsic size.
            mBitmapWidth = -1;
            mBitmapHeight = -1;
        }
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setCornerRadius(float cornerRadius) {
        mCornerRadius = cornerRadius;
        invalidateSelf();
    }

    public float getCornerRadius() {
        return mCornerRadius;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        mDstRect.set(bounds);
        if (mBitmap != null) {
            // The scale uses raw pixel size, not the scaled size, so the bitmap stretches to fill
            // the bounds; e.g. a 100×100 bitmap in 200×100 bounds scales by 2 and 1, then moves to
            // the bounds' origin.
            mShaderMatrix.setScale(mDstRect.width() / mBitmap.getWidth(), mDstRect.height() / mBitmap.getHeight());
            mShaderMatrix.postTranslate(mDstRect.left, mDstRect.top);
            mPaint.getShader().setLocalMatrix(mShaderMatrix);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (mBitmap == null) {
            return;
        }
        // A radius of 0 draws plain square corners.
        canvas.drawRoundRect(mDstRect, mCornerRadius, mCornerRadius, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return mPaint.getAlpha();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        return mBitmapWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return mBitmapHeight;
    }

    @Override
    public int getOpacity() {
        // Always reported as translucent, since the corners outside the rounded rect stay
        // transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
