/*
 * An ImageView for launcher icons that always measures to the exact icon width and height from
 * DeviceConfig, ignoring the parent's specs. It requests a new layout when attached with a stale
 * size, when resized, or when it gets a SOSC event. Drawable invalidations from other threads are
 * moved onto the main thread through one reusable runnable.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.miui.home.launcher.grid.GridConfig;
import com.miui.home.launcher.grid.GridUtils;
import com.miui.launcher.sosc.interfaces.SoscingView;
import com.miui.launcher.sosc.module.SoscEvent;

public class LauncherIconImageView extends ImageView implements SoscingView {

    /**
     * Holds the latest drawable passed to invalidateDrawable off the main thread; mInvalidRunnable
     * reads it when it runs on the UI thread.
     */
    private Drawable mInvalidateDrawable;

    private Runnable mInvalidRunnable = new Runnable() {
        @Override
        public void run() {
            // Calls the superclass version directly, so the main-thread check in the override is
            // not run again.
            LauncherIconImageView.super.invalidateDrawable(mInvalidateDrawable);
        }
    };


    public LauncherIconImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LauncherIconImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Re-layout if the measured size no longer matches the configured icon size.
        if (DeviceConfig.getIconWidth() != getMeasuredWidth()
                || DeviceConfig.getIconHeight() != getMeasuredHeight()) {
            requestLayout();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
    }

    /**
     * The arguments are only compared with the current measured size. onMeasure still takes the
     * DeviceConfig size, so this only triggers a relayout when they differ.
     */
    public void setIconSize(int width, int height) {
        if (width != getMeasuredWidth() || height != getMeasuredHeight()) {
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always measure to the configured icon size.
        super.onMeasure(getWidthMeasureSpec(widthMeasureSpec), getHeightMeasureSpec(heightMeasureSpec));
    }

    /**
     * The incoming spec is ignored; subclasses can override these to size from another source,
     * such as getSizeMeasureSpec.
     */
    protected int getWidthMeasureSpec(int widthMeasureSpec) {
        return MeasureSpec.makeMeasureSpec(DeviceConfig.getIconWidth(), MeasureSpec.EXACTLY);
    }

    protected int getHeightMeasureSpec(int heightMeasureSpec) {
        return MeasureSpec.makeMeasureSpec(DeviceConfig.getIconHeight(), MeasureSpec.EXACTLY);
    }

    /** An exact spec of the icon size of the given grid. */
    protected int getSizeMeasureSpec(GridConfig gridConfig) {
        return MeasureSpec.makeMeasureSpec(gridConfig.getIconSize(), MeasureSpec.EXACTLY);
    }

    /** The icon size of the grid this view sits in. */
    protected int getIconSize() {
        return GridUtils.findParentUsedGridConfig(this).getIconSize();
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        if (Looper.getMainLooper() == Looper.myLooper()) {// just call directly if on main thread
            super.invalidateDrawable(drawable);
            return;
        }
        // Off the main thread, the pending runnable is removed before posting again, so a burst of
        // calls yields one invalidation that uses the last drawable. A failure is only logged.
        try {
            mInvalidateDrawable = drawable;
            removeCallbacks(mInvalidRunnable);
            post(mInvalidRunnable);
        } catch (Exception e) {
            Log.e("LauncherIconImageView", "invalidateDrawable error", e);
        }
    }

    @Override
    public boolean onInterceptSoscEvent(SoscEvent event, SoscEvent nextEvent) {
        return false;
    }

    @Override
    public void onSoscEvent(SoscEvent event, SoscEvent nextEvent) {
        // Every SOSC event leads to a relayout, so the icon is measured again.
        requestLayout();
    }
}
