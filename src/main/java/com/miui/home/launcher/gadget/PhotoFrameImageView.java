/*
 * A view that shows one bitmap placed by a centre point, a uniform scale and a rotation, and can
 * render that same placement into a standalone bitmap cropped to a frame rectangle. The placement
 * setters (pan, setPosition, setScale, scale, setRotationDegree, setBitmap) change the centre,
 * scale or rotation and then call update. update rebuilds mDstRect from the bitmap size and scale
 * and invalidates the view. onDraw and generatePhoto both draw into mDstRect after rotating about
 * the centre, so the preview and the output match. setFrameRect must be called before fitCenter or
 * generatePhoto give useful output; with no bitmap, update does nothing and generatePhoto returns
 * null.
 */
package com.miui.home.launcher.gadget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class PhotoFrameImageView extends View {

	public PhotoFrameImageView(Context context) {
        this(context, null);
    }

    public PhotoFrameImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaskPaint.setAlpha(175);
        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        // When the filter bitmap is drawn in generatePhoto, DST_IN keeps the already drawn photo
        // only where the filter is opaque, scaling its alpha by the filter's alpha.
        mFilterPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public void pan(float xOffset, float yOffset) {
    	// Moves the centre in view coordinates; scale and rotation are untouched.
    	mImageCenter.set(mImageCenter.x + xOffset, mImageCenter.y + yOffset);
        update();
    }

    public void setPosition(float x, float y) {
    	mImageCenter.set(x, y);
        update();
    }
	
    public void setScale(float newScale) {
        mBitmapScale = newScale;
        update();
    }

    /**
     * A factor of zero or less resets the scale to 1 and moves the centre to the pivot (only when
     * a bitmap is set). Otherwise the scale is multiplied and the centre's offset from the pivot
     * is scaled, so the image point under the pivot stays put: centre (100,100), pivot (50,50),
     * factor 2 gives offset (50,50)→(100,100), new centre (150,150).
     */
    public void scale(float factor, float centerX, float centerY) {
        if (factor <= 0) {
            mBitmapScale = 1.0f;
            if (mBitmap != null) {
            	mImageCenter.set(centerX, centerY);
            }
        } else {
            mBitmapScale *= factor;
            float newX = mImageCenter.x - centerX;
            float newY = mImageCenter.y - centerY;
            mImageCenter.set(centerX + newX * factor, centerY
                    + newY * factor);
        }
        update();
    }

	/**
	 * Returns the field itself, so changing it directly does not rebuild mDstRect; use setPosition
	 * instead.
	 */
	public PointF getPosition() {
		return mImageCenter;
	}
	
	public float getScale() {
		return mBitmapScale;
	}

	public void setBitmap(Bitmap bitmap, boolean resetPosition) {
		// The old bitmap is recycled unless the same object is passed again, so callers must not
		// keep using a replaced bitmap.
		if (mBitmap != null && !mBitmap.isRecycled() && mBitmap != bitmap) {
			mBitmap.recycle();
		}

		mBitmap = bitmap;
		if (resetPosition) {
			mBitmapScale = 1.0f;
			// Rotation is zeroed before fitCenter so the cover scale is computed for the unrotated
			// image.
			mBitmapRotation = 0;
			fitCenter();
		}
		update();
	}
	
	public void setFrameRect(Rect frame) {
		mFrameRect.set(frame);
	}

	// reset the scale, center the image in the view, then scale it to cover the frame
	public void fitCenter() {
		if (mBitmap != null) {
		    int width = getWidth();
		    int height = getHeight();
		    // The first call resets the scale to 1 and centres the image in the view; the second
		    // scales it about that centre. Before layout the width and height are 0, so the centre
		    // ends at (0,0).
		    scale(0, width / 2, height / 2);
		    scale(getFitCenterScale(), width / 2, height / 2);
		}
	}

	// assume fit center
	private float getFitCenterScale() {
		// Picks the larger ratio so the image covers the whole frame. Frame 200x100 and image
		// 400x400 give max(0.5, 0.25) = 0.5, an image of 200x200. An empty frame gives 0, which
		// scale() treats as a reset, leaving the scale at 1.
		float targetWidth = mFrameRect.width();
		float targetHeight = mFrameRect.height();
		float imageWidth = mBitmap.getWidth();
		float imageHeight = mBitmap.getHeight();
		float scale;
		if (getRotationDegree() % 180 == 0) {
			scale = Math.max(targetWidth / imageWidth, targetHeight / imageHeight);
		} else {
			// At 90 or 270 degrees the image's width and height swap on screen, so the ratios swap
			// too.
			scale = Math.max(targetWidth / imageHeight, targetHeight / imageWidth);
		}
		return scale;
	}

	// assume mImageCenter is center, and mBitmapScale is set.
	private void update() {
		if (mBitmap != null) {
			// mDstRect is the unrotated rectangle; rotation is applied only at draw time. A
			// 400x300 bitmap at scale 0.5 centred on (100,80) gives (0,5)-(200,155).
			float halfWidth = mBitmap.getWidth() * mBitmapScale / 2;
			float halfHeight = mBitmap.getHeight() * mBitmapScale / 2;
			mDstRect.set(mImageCenter.x - halfWidth, mImageCenter.y - halfHeight, 
					mImageCenter.x + halfWidth, mImageCenter.y + halfHeight);
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (mBitmap != null) {
			canvas.save();
			// Rotating about the image centre makes the image spin in place instead of swinging
			// around the view origin.
			canvas.rotate(mBitmapRotation, mImageCenter.x, mImageCenter.y);
			canvas.drawBitmap(mBitmap, null, mDstRect, null);
			canvas.restore();
		}
	}

	public void setRotationDegree(int rotate) {
		// Java's % keeps the sign, so values stay in (-360, 360): 270 + 90 becomes 0.
		mBitmapRotation = rotate % 360;
		update();
	}

	public int getRotationDegree() {
		return mBitmapRotation;
	}

	public void cleanUp() {
		if (mBitmap != null) {
			// After this, update and onDraw do nothing until a new bitmap is set.
			mBitmap.recycle();
			mBitmap = null;
		}
	}

	public Bitmap generatePhoto() {
		if (mBitmap == null) {
			return null;
		}
		if (mFrameRect.width() <= 0 || mFrameRect.height() <= 0) {
			Log.e("PhotoFrame", "fail to generatePhoto, the frame rect is null");
			return null;
		}
		// The output is the frame size, rounded to whole pixels.
		Bitmap result = Bitmap.createBitmap(Math.round(mFrameRect.width()), 
				Math.round(mFrameRect.height()), Bitmap.Config.ARGB_8888);
		result.setDensity(Bitmap.DENSITY_NONE);

		Canvas c = new Canvas(result);
		// The draws pass a null paint, so anti-aliasing and bitmap filtering are added through the
		// canvas draw filter.
		c.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		c.save();
		// Shifts view coordinates so the frame's top-left corner lands at the output origin,
		// cropping everything outside the frame.
		c.translate(-mFrameRect.left, -mFrameRect.top);
		c.rotate(mBitmapRotation, mImageCenter.x, mImageCenter.y);
		c.drawBitmap(mBitmap, null, mDstRect, null);
		c.restore();
		
		if (mFilterBitmap != null) {
		    // The filter is drawn unscaled at the output origin, in frame coordinates.
		    c.drawBitmap(mFilterBitmap, 0, 0, mFilterPaint);
		}

		return result;
	}
	
	private Bitmap mBitmap;
	private Bitmap mFilterBitmap;
	private int mBitmapRotation;
	private PointF mImageCenter = new PointF();
	private float mBitmapScale = 1.0f;
	
	private RectF mDstRect = new RectF();
	private RectF mFrameRect = new RectF();

	private Paint mMaskPaint = new Paint();
	private Paint mFilterPaint = new Paint();

    public void setFilterBitmap(Bitmap bitmap) {
        mFilterBitmap = bitmap;
    }
}
