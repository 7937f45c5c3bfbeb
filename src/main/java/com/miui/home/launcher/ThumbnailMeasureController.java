/*
 * Caches the size of the editing entry at the bottom of the screen from device configuration and
 * turns it into exact measure specs. The three values are read at construction and reloaded on
 * screen size or orientation changes, each reload followed by a layout request on the given view.
 */
package com.miui.home.launcher;

import android.view.View;

import com.miui.home.common.device.DeviceConfigs;

class ThumbnailMeasureController {

    private int mThumbnailHeight;
    private int mBottom;
    private int mWidth;

    ThumbnailMeasureController() {
        mThumbnailHeight = reloadWorkspaceHeight();
        mBottom = reloadBottom();
        mWidth = reloadWidth();
    }

    protected int makeWidthMeasureSpec() {
        return View.MeasureSpec.makeMeasureSpec(mWidth, View.MeasureSpec.EXACTLY);
    }

    protected int makeEditingEntryHeightMeasureSpec() {
        return View.MeasureSpec.makeMeasureSpec(mThumbnailHeight, View.MeasureSpec.EXACTLY);
    }

    protected int getEditingEntryBottom() {
        return mBottom;
    }

    private int reloadWorkspaceHeight() {
        return DeviceConfigs.getBottomEntryHeight();
    }

    private int reloadBottom() {
        return DeviceConfigs.getBottomEntryMarginBottom();
    }

    private int reloadWidth() {
        return DeviceConfigs.getScreenWidth();
    }

    /**
     * With a null view the cached sizes are left as they were, since there is nothing to lay out
     * again.
     */
    private void updateThumbnails(View view) {
        if (view == null) {
            return;
        }

        mThumbnailHeight = reloadWorkspaceHeight();
        mWidth = reloadWidth();
        mBottom = reloadBottom();
        view.requestLayout();
    }

    void onScreenSizeChanged(View view) {
        updateThumbnails(view);
    }

    void onScreenOrientationChanged(View view) {
        updateThumbnails(view);
    }
}
