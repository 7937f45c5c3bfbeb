/*
 * Draws the bitmap given to setThumbnail scaled uniformly to cover the whole view, anchored at the
 * top-left, so any overflow on the right or bottom falls outside the view. Each new bitmap
 * triggers a redraw.
 */
package com.miui.home.recents.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** The snapshot in the floating card of split selection, scaled to fill the view. */
public class FloatingTaskThumbnailView extends View {
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Matrix mMatrix = new Matrix();
    private Bitmap mBitmap;

    public FloatingTaskThumbnailView(Context context) {
        this(context, null);
    }

    public FloatingTaskThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setThumbnail(Bitmap bitmap) {
        mBitmap = bitmap;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null || mBitmap.getWidth() == 0 || mBitmap.getHeight() == 0) {
            return;
        }
        // Cover scaling takes the larger ratio. A 1080×2400 bitmap in a 540×1000 view gives
        // max(0.5, 0.417) = 0.5, so the drawn height of 1200 overflows.
        float scale = Math.max((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
        mMatrix.setScale(scale, scale);
        canvas.drawBitmap(mBitmap, mMatrix, mPaint);
    }
}
