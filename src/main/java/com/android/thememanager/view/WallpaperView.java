package com.android.thememanager.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the current wallpaper with its neighbours on either side (pages -1, 0 and 1). A wallpaper
 * wider than the screen shows the part the slider chose; in thumbnail mode each wallpaper is shown
 * whole, fitted into the view. Dragging moves the pages; a drag past a third of the width switches
 * to the neighbour.
 */
public class WallpaperView extends View {
    private static final class Page {
        Bitmap mBitmap;
        int mPosition = -1;
        boolean mValid;
        boolean mLoaded;
    }

    private final Page[] mPages = {new Page(), new Page(), new Page()};
    private final Rect mSrc = new Rect();
    private final RectF mDst = new RectF();
    private WallpaperListener mListener;
    private int mWallpaperWidth;
    private int mWallpaperHeight;
    private boolean mThumbnailEnabled;
    private boolean mTouchEnabled = true;
    private float mDragX;
    private float mOffset = 0.5f;

    public WallpaperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private Page page(int offset) {
        return mPages[offset + 1];
    }

    public void setWallpaperListener(WallpaperListener listener) {
        mListener = listener;
    }

    public void setWallpaperSize(int width, int height) {
        mWallpaperWidth = width;
        mWallpaperHeight = height;
        invalidate();
    }

    /** Starts in the thumbnail mode the user left it in. */
    public void setThumbnailMode(boolean thumbnail) {
        mThumbnailEnabled = thumbnail;
        invalidate();
    }

    public void setThumbnailEnabled(boolean enabled) {
        if (mThumbnailEnabled != enabled) {
            mThumbnailEnabled = enabled;
            if (mListener != null) {
                mListener.onThumbnailModeChanged(enabled);
            }
            invalidate();
        }
    }

    public boolean isThumbnailEnabled() {
        return mThumbnailEnabled;
    }

    public boolean isTouchEnabled() {
        return mTouchEnabled;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    /** The position in the list of the wallpaper on the page, or -1. */
    public int getPagePosition(int offset) {
        return page(offset).mPosition;
    }

    public boolean isPageLoaded(int offset) {
        return page(offset).mBitmap != null;
    }

    /**
     * Puts a wallpaper on the page: its bitmap (null while loading), its position in the list,
     * whether such a position exists and whether the bitmap is the final image.
     */
    public void setPageBitmap(int offset, Bitmap bitmap, int position, boolean valid, boolean loaded) {
        Page page = page(offset);
        page.mBitmap = bitmap;
        page.mPosition = position;
        page.mValid = valid;
        page.mLoaded = loaded;
    }

    /** Empties the pages. */
    public void reset() {
        for (Page page : mPages) {
            page.mBitmap = null;
            page.mPosition = -1;
            page.mValid = false;
            page.mLoaded = false;
        }
        mDragX = 0;
        invalidate();
    }

    /** Which part of a wide wallpaper shows: 0 the left edge, 1 the right edge. */
    public void setOffset(float offset) {
        mOffset = Math.max(0f, Math.min(1f, offset));
        invalidate();
    }

    /** Moves the pages by the distance, not past a missing neighbour. */
    public void dragBy(float dx) {
        float next = mDragX + dx;
        if ((next > 0 && !page(-1).mValid) || (next < 0 && !page(1).mValid)) {
            next = 0;
        }
        mDragX = next;
        invalidate();
    }

    /** Switches to the neighbour the drag leans to when it went far enough; the pages settle. */
    public void onTouchEnd() {
        int direction = 0;
        if (mDragX > getWidth() / 3f && page(-1).mValid) {
            direction = -1;
        } else if (mDragX < -getWidth() / 3f && page(1).mValid) {
            direction = 1;
        }
        mDragX = 0;
        invalidate();
        if (direction != 0 && mListener != null) {
            mListener.onPageSwitched(direction);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        for (int offset = -1; offset <= 1; offset++) {
            Bitmap bitmap = page(offset).mBitmap;
            if (bitmap == null || bitmap.isRecycled()) {
                continue;
            }
            float left = offset * width + mDragX;
            int bw = bitmap.getWidth();
            int bh = bitmap.getHeight();
            if (mThumbnailEnabled) {
                float scale = Math.min((float) width / bw, (float) height / bh);
                float w = bw * scale;
                float h = bh * scale;
                mSrc.set(0, 0, bw, bh);
                mDst.set(left + (width - w) / 2, (height - h) / 2, left + (width + w) / 2, (height + h) / 2);
            } else {
                float scale = (float) height / bh;
                int visible = Math.min(bw, Math.round(width / scale));
                int x = Math.round((bw - visible) * mOffset);
                mSrc.set(x, 0, x + visible, bh);
                mDst.set(left, 0, left + visible * scale, height);
            }
            canvas.drawBitmap(bitmap, mSrc, mDst, null);
        }
    }
}
