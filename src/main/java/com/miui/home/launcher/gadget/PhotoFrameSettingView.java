/*
 * Shows a photo that can be moved and zoomed, with a frame loaded from a zip package laid over it.
 * setPhotoFrame reads the package's manifest, takes its width and height, builds a MiAdvancedView
 * from it and scales that size by the root's scale. onLayout then centres that size in this view
 * and hands the rectangle to the photo view. Every touch is intercepted here and turned into pan,
 * scale or refit calls on the photo view. After cleanUp, new bitmaps are ignored.
 */
package com.miui.home.launcher.gadget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import miui.maml.MiAdvancedView;
import miui.maml.ScreenContext;
import miui.maml.ScreenElementRoot;
import miui.maml.elements.ImageScreenElement;
import miui.maml.util.ZipResourceLoader;

import org.w3c.dom.Element;

public class PhotoFrameSettingView extends FrameLayout {
    private PhotoFrameImageView mImageView;
    private MiAdvancedView mAdvView;
    private Rect mFrameRect = new Rect();
    private final PointF mDown = new PointF();
    private final PointF mLastMove = new PointF();
    private final PointF mMidPoint = new PointF();
    // 0: idle, 1: dragging, 2: pinch zooming
    private int mMode = 0;
    /**
     * Finger spacing at the previous pinch step. Each move divides the new spacing by this to get
     * a step scale factor, then stores the new spacing.
     */
    private float mOldDist = 20f;
    /**
     * The press before the current one and its time; -1 means there has been no earlier press, so
     * isDoubleClick fails.
     */
    private final PointF mLastDown = new PointF();
    private long mCurrentDownTime = 0;
    private long mLastDownTime = -1;
    private int mViewWidth;
    private int mViewHeight;
    private String mCurrentPhotoFramePath;
    private ScreenElementRoot mRoot;
    private ScreenContext mElementContext;
    private boolean mCleanup;

    public PhotoFrameSettingView(Context context) {
        this(context, null);
    }

    public PhotoFrameSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImageView = new PhotoFrameImageView(mContext);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);        
        addView(mImageView, params);
    }

    public void setImageBitmap(Bitmap bitmap, boolean isExternal) {
    	if (!mCleanup) {
    		mImageView.setBitmap(bitmap, isExternal);
    	}
    }

    public boolean setPhotoFrame(String path) {
        mCurrentPhotoFramePath = path;
        return updateFrameView();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taking every event here keeps the frame view and photo view from handling touches
        // themselves.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            // The current press is shifted into the "last" fields before it is overwritten, so the
            // next release can be compared with the earlier press.
            mLastDown.set(mDown);
            mLastDownTime = mCurrentDownTime;
            mCurrentDownTime = event.getEventTime();
            mDown.set(event.getX(), event.getY());
            mLastMove.set(event.getX(), event.getY());

            mMode = 1;
            break;

        case MotionEvent.ACTION_POINTER_DOWN:
            mOldDist = spacing(event);
            // Spacing of 20 px or less does not start a zoom, which keeps later scale ratios from
            // dividing by a tiny distance. The mode stays at dragging.
            if (mOldDist > 20f) {
                midPoint(mMidPoint, event);
                mMode = 2;
            }
            break;

        case MotionEvent.ACTION_MOVE:
            if (mMode == 1) {
                float dx = event.getX() - mLastMove.x;
                float dy = event.getY() - mLastMove.y;
                mLastMove.set(event.getX(), event.getY());

                mImageView.pan(dx, dy);
            } else if (mMode == 2) {
                // While pinching, a move whose first-pointer x falls outside getLeft() to
                // getRight() is skipped entirely.
                if (event.getX() > getRight()) {
                    break;
                }
                if (event.getX() < getLeft()) {
                    break;
                }
                float newDist = spacing(event);
                if (newDist > 20f) {
                    // Example: fingers 100 px apart, then 120 px, gives a rate of 1.2. The next
                    // step is measured from 120. The pivot stays at the midpoint taken when the
                    // pinch began.
                    float rate = newDist / mOldDist;
                    mOldDist = newDist;

                    mImageView.scale(rate, mMidPoint.x, mMidPoint.y);
                }
            }
            break;

        case MotionEvent.ACTION_UP:
            mMode = 0;
            // Counts as a double tap when this release comes under 500 ms after the previous press
            // and within 20 px of it on both axes. For example, a press at (50,50) at t=1000 and a
            // release at (60,55) at t=1400 refits the photo.
            if (isDoubleClick(event)) {
                doubleClick();
            }
            break;

        case MotionEvent.ACTION_POINTER_UP:
            // Lifting one of two fingers ends both zoom and drag; the remaining finger pans again
            // only after a new press.
            mMode = 0;
            break;
        }

        return true;
    }

    private boolean isDoubleClick(MotionEvent event) {
        return mLastDownTime > 0 && event.getEventTime() - mLastDownTime < 500
                && Math.abs(event.getX() - mLastDown.x) < 20 && Math.abs(event.getY() - mLastDown.y) < 20;
    }
    
    private void doubleClick() {
        mImageView.fitCenter();
    }

    /**
     * Reads pointers 0 and 1, so it is only called when a second finger is down.
     */
    private static float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }

    private static void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    public void cleanUp() {
    	if (mAdvView != null) {
    		mAdvView.cleanUp();
    		mAdvView = null;
    	}
    	mImageView.cleanUp();
    	// Blocks later setImageBitmap calls.
    	mCleanup = true;
    }
    
    private boolean updateFrameView() {
        // Any earlier frame is released and detached before the new package is loaded, so only one
        // frame view is ever a child.
        if (mAdvView != null) {
            mAdvView.cleanUp();
            removeView(mAdvView);
            mAdvView = null;
        }

        boolean findFrame = false;
        mElementContext = new ScreenContext(mContext,
        	    new ZipResourceLoader(mCurrentPhotoFramePath).setLocal(mContext.getResources().getConfiguration().locale));
        Element root = mElementContext.mResourceManager.getManifestRoot();
        if (root == null) {
            Log.e("PhotoFrame", "invalid package without manifest.xml");
        } else if (!"PhotoFrame".equalsIgnoreCase(root.getNodeName())) {
            Log.e("PhotoFrame", "invalid root tag in manifest.xml");
        } else {
            try {
            	mViewWidth = Integer.parseInt(root.getAttribute("width"));
            	mViewHeight = Integer.parseInt(root.getAttribute("height"));
			} catch (NumberFormatException e) {
				Log.e("PhotoFrame", "invalid format without width or height tag");
				// Returns false without adding a frame view when width or height is missing or not
				// a number.
				return findFrame;
			}
            findFrame = true;
            mRoot = new ScreenElementRoot(mElementContext);
            mRoot.load();
            ImageScreenElement imageE = (ImageScreenElement)mRoot.findElement("photo_image");
            if (imageE != null) {
                // The package's "photo_image" element gets a null bitmap.
                imageE.setBitmap(null);
            }
            mAdvView = new MiAdvancedView(getContext(), mRoot);
            mAdvView.onResume();
            
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            addView(mAdvView, params);
            
            Bitmap filterBitmap = mElementContext.mResourceManager.getBitmap("filter.png");
            mImageView.setFilterBitmap(filterBitmap);
            // The manifest size is multiplied by the root's scale. For example, a width of 300 at
            // scale 1.5 becomes 450.
            mViewWidth *= mRoot.getScale();
            mViewHeight *= mRoot.getScale();
            requestLayout();
        }
        return findFrame;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int width = right - left;
        int height = bottom - top;
        // Centres the frame. For example, a 720-wide view with a 450-wide frame gives an offset of
        // 135 and spans 135 to 585. A frame larger than the view gives a negative offset.
        int offsetX = (width - mViewWidth) / 2;
        int offsetY = (height - mViewHeight) / 2;
        mFrameRect.set(offsetX, offsetY, mViewWidth + offsetX, mViewHeight + offsetY);
        if (mAdvView != null) {
            mAdvView.layout(offsetX, offsetY, mViewWidth + offsetX, mViewHeight + offsetY);
        }
        // The photo view receives the frame rectangle on every layout, even when no frame is
        // loaded.
        mImageView.setFrameRect(mFrameRect);
    }

    public void onPause() {
        if (mAdvView != null) {
            mAdvView.onPause();
        }
    }

    public void onResume() {
        if (mAdvView != null) {
            mAdvView.onResume();
        }
    }

    public void setImageRotation(int degrees) {
        mImageView.setRotationDegree(degrees);
    }

    public int getImageRotation() {
        return mImageView.getRotationDegree();
    }

    public Bitmap generatePhoto() {
        return mImageView.generatePhoto();
    }

    public int getImageX() {
        return (int) mImageView.getPosition().x;
    }

    public int getImageY() {
        return (int) mImageView.getPosition().y;
    }

    public void setImagePosition(int x, int y) {
        mImageView.setPosition(x, y);
    }

    public float getScale() {
        return mImageView.getScale();
    }

    public void setImageScale(float scale) {
        mImageView.setScale(scale);
    }
}
