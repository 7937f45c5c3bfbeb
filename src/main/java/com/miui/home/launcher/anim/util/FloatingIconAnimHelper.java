/*
 * Paints a stored drawable, clipped to an outline path, as the background of a floating icon view.
 * setIconWidthAndHeight must come before setUpForegroundDrawPaint, which copies those sizes into
 * the drawable's bounds and, when clamping is allowed, bakes the drawable into an edge-clamping
 * shader on the shared paint. drawBackground then uses those bounds to pick one placement: fit
 * inside the layout, scale to its width, fill through the shader, or scale to its height and
 * centre.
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
import android.util.Log;
import android.widget.FrameLayout;

import com.miui.home.common.device.DeviceConfigs;
import com.miui.maml.FancyDrawable;

public class FloatingIconAnimHelper {
    private Paint mBackgroundDrawPaint = new Paint();
    // 背景是否可以用边缘像素延伸绘制
    private boolean mIsClamp = true;
    /**
     * When true, drawBackground crops by width whatever the drawable's ratio.
     */
    private boolean mIsCutting = false;
    Drawable mBackgroundBitmapDrawable;
    private int mIconWidth;
    private int mIconHeight;

    public void setIconWidthAndHeight(int w, int h) {
        mIconWidth = w;
        mIconHeight = h;
    }

    /**
     * A null drawable is only logged; the previous drawable and paint stay in place.
     */
    public void setUpForegroundDrawPaint(Drawable iconDrawable) {
        if (iconDrawable == null) {
            Log.e("FloatingIconAnimHelper", "setUpForegroundDrawPaint: background is null, return", new Exception());
            return;
        }
        mBackgroundBitmapDrawable = iconDrawable;
        mBackgroundBitmapDrawable.setBounds(0,0, mIconWidth, mIconHeight);
        mBackgroundDrawPaint.setStyle(Paint.Style.FILL);
        setShaderIfNeed();
    }

    private void setShaderIfNeed(){
        if (!canClamp()){
            return;
        }
        Bitmap bitmap;
        // A BitmapDrawable's own bitmap is used at its native size; other drawables are rendered
        // at the icon size.
        if (mBackgroundBitmapDrawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) mBackgroundBitmapDrawable).getBitmap();
        } else {
            bitmap = drawableToBitmap(mBackgroundBitmapDrawable, mIconWidth, mIconHeight);
        }
        if (bitmap == null) {
            return;
        }
        // CLAMP repeats the edge pixels wherever the outline reaches past the bitmap.
        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mBackgroundDrawPaint.setShader(bitmapShader);
    }

    /**
     * Also resets the drawable's bounds; width and height must be positive or Bitmap.createBitmap
     * throws.
     */
    public Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        if (drawable == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public boolean drawBackground(Canvas canvas, Path clipOutline, FrameLayout.LayoutParams lp, int iconStyle) {
        // FancyDrawable不可以setShader，故采取居中缩放的方式
        if (mBackgroundBitmapDrawable != null) {
            Rect computeBounds = new Rect();
            computeBounds.set(mBackgroundBitmapDrawable.getBounds());
            // E.g. a 100x200 drawable (ratio 0.5) on a 1080x2400 screen (0.45) is not narrower, so
            // with style 0 and no cutting it is clamped or centred.
            float backgroundRatio = (float) computeBounds.width() / computeBounds.height();
            float deviceRatio = (float) DeviceConfigs.getDeviceWidth() / DeviceConfigs.getDeviceHeight();
            // A non-zero style skips the ratio check and fits the whole drawable.
            if (iconStyle != 0) {
                fixImage(canvas, clipOutline, lp, computeBounds);
            } else if (backgroundRatio < deviceRatio || mIsCutting) {
                cuttingImage(canvas, clipOutline, lp, computeBounds);
            } else {
                if (canClamp()) {
                    extendImage(canvas, clipOutline, lp, computeBounds);
                } else {
                    centerImage(canvas, clipOutline, lp, computeBounds);
                }
            }
            // The clip and transforms stay applied to the passed canvas after return.
            return true;
        }
        return false;
    }

    private boolean canClamp(){
        return mIsClamp && !(mBackgroundBitmapDrawable instanceof FancyDrawable);
    }

    private void fixImage(Canvas canvas, Path clipOutline, FrameLayout.LayoutParams lp, Rect computeBounds) {
        if (mBackgroundBitmapDrawable == null) {
            return;
        }
        canvas.clipPath(clipOutline);
        // The smaller ratio keeps all of the drawable visible; e.g. 100x100 into 300x600 gives
        // scale 3 and a y offset of (600-300)/2 = 150.
        float paddingScale = Math.min((float) lp.width / computeBounds.width(), (float) lp.height / computeBounds.height());
        canvas.translate(((float) lp.width - computeBounds.width() * paddingScale) / 2, ((float) lp.height - computeBounds.height() * paddingScale) / 2);
        canvas.scale(paddingScale, paddingScale);
        mBackgroundBitmapDrawable.draw(canvas);
    }

    public void setIsClamp(boolean isClamp) {
        mIsClamp = isClamp;
    }

    private void centerImage(Canvas canvas, Path clipOutline, FrameLayout.LayoutParams lp, Rect computeBounds) {
        if (mBackgroundBitmapDrawable == null) {
            return;
        }
        canvas.clipPath(clipOutline);
        // E.g. 200x100 into 500x300 gives scale 3, a 600-wide image and an x offset of -50, so
        // both sides are clipped equally.
        float paddingScale = (float) lp.height / computeBounds.height();
        canvas.translate(((float) lp.width - computeBounds.width() * paddingScale) / 2, 0);
        canvas.scale(paddingScale, paddingScale);
        mBackgroundBitmapDrawable.draw(canvas);
    }

    private void cuttingImage(Canvas canvas, Path clipOutline, FrameLayout.LayoutParams lp, Rect computeBounds) {
        if (mBackgroundBitmapDrawable == null) {
            return;
        }
        canvas.clipPath(clipOutline);
        // No offset is applied, so the image is anchored top-left and any extra height is cut off
        // by the clip.
        float paddingScale = (float) lp.width / computeBounds.width();
        canvas.scale(paddingScale, paddingScale);
        mBackgroundBitmapDrawable.draw(canvas);
    }

    private void extendImage(Canvas canvas, Path clipOutline, FrameLayout.LayoutParams lp, Rect bounds) {
        // Relies on the shader built at setup; the canvas is not scaled here.
        canvas.drawPath(clipOutline, mBackgroundDrawPaint);

    }

    public void recycle() {
        if (mBackgroundBitmapDrawable != null) {
            mBackgroundBitmapDrawable = null;
        }
    }

    public void setIsCutting(boolean isCutting) {
        mIsCutting = isCutting;
    }
}
