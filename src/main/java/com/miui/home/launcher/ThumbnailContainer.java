package com.miui.home.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.miui.home.launcher.anim.BackgroundType;

/**
 * Shows a screen in small: draws the given cell screen scaled down to the thumbnail's size.
 */
public class ThumbnailContainer extends FrameLayout {
    private CellScreen mCellScreen;
    private int mThumbnailWidth;
    private int mThumbnailHeight;

    public ThumbnailContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /** Shows the screen at the given thumbnail size inside the item view. */
    public void setCellLayoutThumbnail(CellScreen cellScreen, int thumbnailWidth, int thumbnailHeight, View itemView) {
        mCellScreen = cellScreen;
        mThumbnailWidth = thumbnailWidth;
        mThumbnailHeight = thumbnailHeight;
        LayoutParams lp = new LayoutParams(thumbnailWidth, thumbnailHeight);
        setLayoutParams(lp);
        invalidate();
    }

    /** Marks whether this thumbnail is of the current (or default) screen. */
    public void setIsCurrentScreen(BackgroundType backgroundType) {
        setSelected(backgroundType == BackgroundType.DEFAULT);
        if (getParent() instanceof ThumbnailContainerBorder) {
            ((ThumbnailContainerBorder) getParent()).updateBackgroundType(backgroundType, true);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCellScreen == null || mCellScreen.getWidth() == 0 || mCellScreen.getHeight() == 0) {
            return;
        }
        int saveCount = canvas.save();
        canvas.scale(mThumbnailWidth / (float) mCellScreen.getWidth(), mThumbnailHeight / (float) mCellScreen.getHeight());
        mCellScreen.getCellLayout().draw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
