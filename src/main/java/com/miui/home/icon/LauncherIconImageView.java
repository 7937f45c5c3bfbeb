/*
 * Image view that always measures to the exact device icon size from DeviceConfigs, whatever the
 * parent's specs are. It requests a new layout when attached at a different size, when setIconSize
 * sees a mismatch, and on every Sosc event. Drawable invalidations from other threads are posted
 * to the main thread through one reusable runnable. Only the latest drawable is kept for that
 * runnable.
 */
package com.miui.home.icon;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.miui.home.common.device.DeviceConfigs;
import com.miui.launcher.sosc.interfaces.SoscingView;
import com.miui.launcher.sosc.module.SoscEvent;

public class LauncherIconImageView extends ImageView implements SoscingView {
    private Drawable mInvalidateDrawable;
    /**
     * Reused for every off-thread invalidation. It reads mInvalidateDrawable when it runs, not
     * when it was posted.
     */
    private Runnable mInvalidRunnable;

    public LauncherIconImageView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public LauncherIconImageView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        mInvalidRunnable = new Runnable() {
            @Override
            public void run() {
                // Calls the super method directly, so the thread check is not entered again.
                LauncherIconImageView.super.invalidateDrawable(mInvalidateDrawable);
            }
        };
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Measured size is 0 before the first measure, so a view attached unmeasured requests
        // layout unless the configured size is also 0.
        if (DeviceConfigs.getIconWidth() != getMeasuredWidth()
                || DeviceConfigs.getIconHeight() != getMeasuredHeight()) {
            requestLayout();
        }
    }

    public void setIconSize(int width, int height) {
        // Only triggers a layout. The resulting size still comes from getWidthMeasureSpec and
        // getHeightMeasureSpec, which subclasses may override.
        if (width != getMeasuredWidth()
                || height != getMeasuredHeight()) {
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(getWidthMeasureSpec(widthMeasureSpec), getHeightMeasureSpec(heightMeasureSpec));
    }

    /** An exact spec of the icon size of the given grid. */
    protected int getSizeMeasureSpec(com.miui.home.launcher.grid.GridConfig gridConfig) {
        return MeasureSpec.makeMeasureSpec(gridConfig.getIconSize(), MeasureSpec.EXACTLY);
    }

    protected int getWidthMeasureSpec(int widthMeasureSpec) {
        // The parent's spec is ignored, and the width is fixed to the device icon width.
        return MeasureSpec.makeMeasureSpec(DeviceConfigs.getIconWidth(), MeasureSpec.EXACTLY);
    }

    protected int getHeightMeasureSpec(int heightMeasureSpec) {
        return MeasureSpec.makeMeasureSpec(DeviceConfigs.getIconHeight(), MeasureSpec.EXACTLY);
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            super.invalidateDrawable(drawable);
            return;
        }
        try {
            mInvalidateDrawable = drawable;
            // Removing before posting keeps at most one run pending. For example, three calls
            // before the main thread runs give one invalidation with the third drawable.
            removeCallbacks(mInvalidRunnable);
            post(mInvalidRunnable);
        } catch (Exception e) {
            Log.e("LauncherIconImageView", "invalidateDrawable error", e);
        }
    }

    @Override
    public void onSoscEvent(SoscEvent event, SoscEvent rawEvent) {
        // Every Sosc event re-measures the icon through a new layout pass.
        requestLayout();
    }

    @Override
    public boolean onInterceptSoscEvent(SoscEvent event, SoscEvent rawEvent) {
        // Returns false for every event.
        return false;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
    }
}
