package com.miui.home.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.miui.home.isolate.wallpaper.WallpaperColorChangedListener;
import com.miui.home.launcher.anim.BackgroundType;

/**
 * The frame around a screen thumbnail: draws the background that marks the thumbnail's state
 * (default screen, current, none) under the thumbnail.
 */
public abstract class ThumbnailContainerBorder extends AutoLayoutThumbnailItem implements WallpaperColorChangedListener {
    private ThumbnailContainer mThumbnailContainer;

    public ThumbnailContainerBorder(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mThumbnailContainer = findViewById(R.id.thumbnail);
    }

    public ThumbnailContainer getThumbnailContainer() {
        return mThumbnailContainer;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        drawBackground(canvas);
        super.dispatchDraw(canvas);
    }

    /** Draws the state background under the thumbnail. */
    protected abstract void drawBackground(Canvas canvas);

    /** Shows the background for the given state, animated or not. */
    public abstract void updateBackgroundType(BackgroundType backgroundType, boolean animate);
}
