/*
 * Paints a bitmap foreground, clipped to a shape path and scaled to the icon's layout size, during
 * a floating-icon animation. setUpForegroundDrawPaint must run first with a BitmapDrawable; until
 * then, or after recycle, drawForeground draws nothing and returns false. drawForeground compares
 * the height-to-width bands of the drawable and the screen. Matching bands stretch the bitmap to
 * fill. A taller screen fits the bitmap to the width and extends its edge pixels; otherwise it
 * fits to the width and the clip crops the rest.
 */
package com.miui.home.launcher.anim.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

import com.miui.home.launcher.DeviceConfig;

import java.util.Arrays;

/**
 * Draws the foreground shape path of a widget-type floating icon while an animation is running,
 * stretching, cutting or extending the foreground bitmap depending on its ratio and the screen ratio.
 */
public class WidgetTypeFloatingIconAnimHelper {
    BitmapDrawable mForegroundBitmapDrawable;
    private Paint mForegroundDrawPaint;

    /**
     * A drawable that is not a BitmapDrawable returns early and leaves any earlier drawable and
     * paint as they were.
     */
    public void setUpForegroundDrawPaint(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            mForegroundBitmapDrawable = (BitmapDrawable) drawable;
        } else {
            // we don't support normalizationIcon is't BitmapDrawable now.
            return;
        }
        if (mForegroundDrawPaint == null) {
            mForegroundDrawPaint = new Paint();
            mForegroundDrawPaint.setStyle(Paint.Style.FILL);
        }
        Bitmap bitmap = mForegroundBitmapDrawable.getBitmap();
        // CLAMP repeats the bitmap's edge pixels past its size, which is what lets extendImage
        // fill beyond the bitmap.
        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mForegroundDrawPaint.setShader(bitmapShader);
    }

    public boolean drawForeground(Canvas canvas, Path shapeTrayPath, FrameLayout.LayoutParams layoutParams) {
        if (mForegroundDrawPaint != null) {
            Rect bounds = new Rect();
            bounds.set(mForegroundBitmapDrawable.getBounds());

            // Both ratios are height over width. For example, a 1080×2400 screen gives 2.22
            // (VERTICAL) and a 500×500 drawable gives 1.0 (SQUARE); the bands differ and the
            // screen ratio is larger, so extendImage runs.
            float drawableRadio = bounds.height() / (float) bounds.width();
            float curScreenRadio = DeviceConfig.getScreenHeight() / (float) DeviceConfig.getScreenWidth();

            if (getRadioType(drawableRadio) == getRadioType(curScreenRadio)) {
                tractionImage(canvas, shapeTrayPath, layoutParams, bounds);
            } else if (curScreenRadio > drawableRadio) {
                extendImage(canvas, shapeTrayPath, layoutParams, bounds);
            } else {
                cuttingImage(canvas, shapeTrayPath, layoutParams, bounds);
            }
            return true;
        }
        return false;
    }

    private void tractionImage(Canvas canvas, Path shapeTrayPath, FrameLayout.LayoutParams layoutParams, Rect bounds) {
        canvas.clipPath(shapeTrayPath);
        // The non-uniform scale maps the bounds exactly onto the layout size, so the aspect ratio
        // is not kept.
        canvas.scale(layoutParams.width / (float) bounds.width(), layoutParams.height / (float) bounds.height());
        mForegroundBitmapDrawable.draw(canvas);
    }

    private void cuttingImage(Canvas canvas, Path shapeTrayPath, FrameLayout.LayoutParams layoutParams, Rect bounds) {
        canvas.clipPath(shapeTrayPath);
        // A single factor taken from the widths keeps the aspect ratio; any part outside the shape
        // path is cut off by the clip.
        float scaleRatio = layoutParams.width / (float) bounds.width();
        canvas.scale(scaleRatio, scaleRatio);
        mForegroundBitmapDrawable.draw(canvas);
    }

    private void extendImage(Canvas canvas, Path shapeTrayPath, FrameLayout.LayoutParams layoutParams, Rect bounds) {
        canvas.clipPath(shapeTrayPath);
        float scaleRatio = layoutParams.width / (float) bounds.width();
        canvas.scale(scaleRatio, scaleRatio);
        // drawPaint fills the whole clip with the shader, so areas beyond the scaled bitmap show
        // its clamped edge pixels instead of staying empty.
        canvas.drawPaint(mForegroundDrawPaint);
    }

    private RADIOTYPE getRadioType(float ratio) {
        RADIOTYPE type;
        // Bands are: below 0.9 HORIZONTAL, 0.9 to 1.1 inclusive SQUARE, above 1.1 VERTICAL.
        if (ratio < 0.9) {
            type = RADIOTYPE.HORIZONTAL;
        } else if (ratio >= 0.9 && ratio <= 1.1) {
            type = RADIOTYPE.SQUARE;
        } else {
            type = RADIOTYPE.VERTICAL;
        }
        return type;
    }

    /**
     * Overwrites the rectangle from (left, top) up to but not including (right, bottom) with one
     * solid color. For example, 0, 4, 0, 2 writes 8 pixels with a row stride of 4. setPixels
     * throws if the bitmap is immutable or the rectangle falls outside it.
     */
    public static void fillUpBitmapCornerAlphaPixel(Bitmap bitmap, int fillupColor, int left,
                                                    int right, int top, int bottom) {
        final int width = right - left;
        final int height = bottom - top;
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, fillupColor);
        bitmap.setPixels(pixels, 0, width, left, top, width, height);
    }

    /**
     * After this, drawForeground returns false until setUpForegroundDrawPaint is called again.
     */
    public void recycle() {
        mForegroundBitmapDrawable = null;
        mForegroundDrawPaint = null;

    }

    enum RADIOTYPE {
        SQUARE, VERTICAL, HORIZONTAL
    }
}
