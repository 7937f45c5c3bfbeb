/*
 * Consumes every touch on the mask and acts only when the finger lifts.
 */
package com.android.thememanager.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * Lifting the finger off the preview mask hides it again.
 */
class PreviewMaskTouchListener implements View.OnTouchListener {
    final WallpaperDetailActivity owner;

    PreviewMaskTouchListener(WallpaperDetailActivity activity) {
        owner = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            WallpaperDetailActivity.accessHidePreviewMask(owner, true);
        }
        // True for every action keeps the whole gesture on the mask, so touches do not reach the
        // views below.
        return true;
    }
}
