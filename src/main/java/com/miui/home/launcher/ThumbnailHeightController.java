/*
 * Holds the exact height used to measure a thumbnail view, read from DeviceConfig when constructed
 * and re-read on screen size or orientation changes, which then request a new layout.
 */
package com.miui.home.launcher;

import android.view.View;

class ThumbnailHeightController {
    private int mHeight;

    ThumbnailHeightController() {
        mHeight = reloadHeight();
    }

    protected int makeMeasureSpec() {
        return View.MeasureSpec.makeMeasureSpec(mHeight, View.MeasureSpec.EXACTLY);
    }

    private int reloadHeight() {
        return DeviceConfig.getWorkspaceIndicatorMarginBottomInEditMode();
    }

    /**
     * A null view skips the reload too, so mHeight keeps its old value until a later call with a
     * view.
     */
    void onScreenSizeChanged(View view) {
        if (view == null) {
            return;
        }
        mHeight = reloadHeight();
        view.requestLayout();
    }

    void onScreenOrientationChanged(View view) {
        if (view == null) {
            return;
        }
        mHeight = reloadHeight();
        view.requestLayout();
    }
}
