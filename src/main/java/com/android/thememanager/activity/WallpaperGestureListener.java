/*
 * Turns gestures on the wallpaper into calls on the detail screen and its views.
 */
package com.android.thememanager.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Gestures on the wallpaper: a drag moves the pages, a tap shows or hides the bars, a double tap
 * switches thumbnail mode.
 */
class WallpaperGestureListener extends GestureDetector.SimpleOnGestureListener {
    final WallpaperDetailActivity owner;

    WallpaperGestureListener(WallpaperDetailActivity activity) {
        owner = activity;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true lets the detector's caller claim the down event, so the rest of the
        // gesture reaches it.
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // distanceX is the old x minus the new x, so it is negated: a finger moving right by 10
        // pixels gives -10 and drags by +10.
        owner.wallpaperView.dragBy(-distanceX);
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // The bar's current visibility decides the toggle, and the slider follows the same new
        // state.
        boolean visible = owner.operationBar.getVisibility() == View.VISIBLE;
        WallpaperDetailActivity.accessSetOperationBarVisible(owner, !visible);
        WallpaperDetailActivity.accessUpdateSliderVisibility(owner, !visible);
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        owner.wallpaperView.setThumbnailEnabled(!owner.wallpaperView.isThumbnailEnabled());
        return true;
    }
}
