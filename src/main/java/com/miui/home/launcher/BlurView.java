package com.miui.home.launcher;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * The full-screen layer at the back of the launcher that blurs and dims what is behind the window
 * (the wallpaper) for recents, folders and previews.
 */
public class BlurView extends View {
    private int mBlurRadius;
    private float mDimming;
    private boolean mWidgetPreviewRunning;

    public BlurView(Context context) {
        this(context, null);
    }

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Blurs what is behind the window by the radius; 0 clears the blur. */
    public void setBlurRadius(int radius) {
        mBlurRadius = Math.max(0, radius);
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).getWindow().setBackgroundBlurRadius(mBlurRadius);
        }
    }

    public float getCurrentBlur() {
        return mBlurRadius;
    }

    /** Darkens the blurred background by the fraction (0 none, 1 black). */
    public void setDimming(float dimming) {
        mDimming = Math.max(0f, Math.min(1f, dimming));
        invalidate();
    }

    public float getCurrentDimming() {
        return mDimming;
    }

    /** While a widget preview runs over the launcher, the dimming is not drawn. */
    public void setWidgetPreviewRunning(boolean running) {
        mWidgetPreviewRunning = running;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDimming > 0f && !mWidgetPreviewRunning) {
            canvas.drawColor(Color.argb((int) (255 * mDimming), 0, 0, 0));
        }
    }
}
