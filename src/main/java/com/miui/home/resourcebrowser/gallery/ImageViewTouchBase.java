/*
 * Keeps two matrices, a base one that fits the bitmap into the view and a supplementary one
 * holding the user's zoom and pan, and combines them each time into the image matrix. Layout
 * records the view size and refits the base, so a bitmap set before the first layout is fitted
 * later. Zoom and pan change only the supplementary matrix, and zoomTo re-centers afterwards.
 */
package com.miui.home.resourcebrowser.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that fits its bitmap in, then lets subclasses zoom around a point (at once or
 * animated), pan, and center the image in the view. The image matrix is the fitting matrix
 * followed by the user's zoom and pan.
 */
public class ImageViewTouchBase extends ImageView {
    /** The bitmap shown. */
    static final class DisplayBitmap {
        private Bitmap mBitmap;

        Bitmap getBitmap() {
            return mBitmap;
        }
    }

    protected final Context mContext;
    protected final DisplayBitmap displayBitmap = new DisplayBitmap();
    protected int mLeft;
    protected int mRight;
    protected int mTop;
    protected int mBottom;

    /**
     * Base fits the bitmap, supp holds the user's zoom and pan, and display is a reused buffer for
     * their product, returned by getImageViewMatrix.
     */
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDisplayMatrix = new Matrix();
    private final float[] mValues = new float[9];
    private final Handler mHandler = new Handler();
    private int mThisWidth = -1;
    private int mThisHeight = -1;

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mLeft = left;
        mRight = right;
        mTop = top;
        mBottom = bottom;
        mThisWidth = right - left;
        mThisHeight = bottom - top;
        // Refitting on every layout keeps the user's zoom and pan, applied on top of the new base.
        if (displayBitmap.mBitmap != null) {
            fitBase(displayBitmap.mBitmap);
            setImageMatrix(getImageViewMatrix());
        }
    }

    /** Shows the bitmap fitted in; resetZoom drops the user's zoom and pan. */
    public void setBitmap(Bitmap bitmap, boolean resetZoom) {
        super.setImageBitmap(bitmap);
        displayBitmap.mBitmap = bitmap;
        // Before the first layout the width is -1, so the base is reset and onLayout fits it
        // later.
        if (bitmap != null && mThisWidth > 0) {
            fitBase(bitmap);
        } else {
            mBaseMatrix.reset();
        }
        if (resetZoom) {
            mSuppMatrix.reset();
        }
        setImageMatrix(getImageViewMatrix());
    }

    public void clear() {
        setBitmap(null, true);
    }

    private void fitBase(Bitmap bitmap) {
        // The bitmap is scaled to fit both sides, at most 3x, and centered: a 540x540 bitmap in a
        // 1080x1920 view gets scale 2 and a top offset of (1920-1080)/2 = 420.
        float scale = Math.min(Math.min((float) mThisWidth / bitmap.getWidth(), 3f),
                Math.min((float) mThisHeight / bitmap.getHeight(), 3f));
        mBaseMatrix.reset();
        mBaseMatrix.postScale(scale, scale);
        mBaseMatrix.postTranslate((mThisWidth - bitmap.getWidth() * scale) / 2f,
                (mThisHeight - bitmap.getHeight() * scale) / 2f);
    }

    protected Matrix getImageViewMatrix() {
        mDisplayMatrix.set(mBaseMatrix);
        mDisplayMatrix.postConcat(mSuppMatrix);
        return mDisplayMatrix;
    }

    /** The user's zoom: 1 when the image is just fitted in. */
    protected float getScale() {
        mSuppMatrix.getValues(mValues);
        // Reads only the x scale, which matches the y scale because zoomTo scales both axes
        // equally.
        return mValues[Matrix.MSCALE_X];
    }

    protected void zoomTo(float scale, float centerX, float centerY) {
        // Scaling by the ratio of target to current makes the scale absolute: going from 2 to 3
        // multiplies by 1.5 around the given point.
        float delta = scale / getScale();
        mSuppMatrix.postScale(delta, delta, centerX, centerY);
        setImageMatrix(getImageViewMatrix());
        center(true, true);
    }

    /** Zooms to the scale over the duration (in ms), step by step on the view's thread. */
    protected void zoomToAnimated(final float scale, final float centerX, final float centerY, final float duration) {
        // The rate is scale per millisecond; from 1 to 3 over 300 ms, a step at 150 ms sets 2.
        // elapsed is capped at duration, so the last step lands exactly on the target and stops
        // re-posting.
        final float increment = (scale - getScale()) / duration;
        final float oldScale = getScale();
        final long start = SystemClock.uptimeMillis();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                float elapsed = Math.min(duration, SystemClock.uptimeMillis() - start);
                zoomTo(oldScale + increment * elapsed, centerX, centerY);
                if (elapsed < duration) {
                    mHandler.post(this);
                }
            }
        });
    }

    protected void translateBy(float dx, float dy) {
        mSuppMatrix.postTranslate(dx, dy);
        setImageMatrix(getImageViewMatrix());
    }

    protected void panBy(float dx, float dy) {
        translateBy(dx, dy);
    }

    /** Moves the image back so it covers the view, or sits in its middle when smaller. */
    protected void center(boolean horizontal, boolean vertical) {
        Bitmap bitmap = displayBitmap.mBitmap;
        if (bitmap == null) {
            return;
        }
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        getImageViewMatrix().mapRect(rect);
        float dx = 0;
        float dy = 0;
        // On each axis, a side shorter than the view is centered, otherwise a gap at one edge is
        // closed: an image 800 high with top 50 in a 1000 view moves by (1000-800)/2-50 = 50.
        if (vertical) {
            if (rect.height() < mThisHeight) {
                dy = (mThisHeight - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < mThisHeight) {
                dy = mThisHeight - rect.bottom;
            }
        }
        if (horizontal) {
            if (rect.width() < mThisWidth) {
                dx = (mThisWidth - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < mThisWidth) {
                dx = mThisWidth - rect.right;
            }
        }
        if (dx != 0 || dy != 0) {
            translateBy(dx, dy);
        }
    }
}
