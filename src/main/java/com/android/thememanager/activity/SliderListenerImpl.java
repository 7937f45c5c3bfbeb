package com.android.thememanager.activity;

import com.android.thememanager.view.SliderListener;

/**
 * Shows the part of the wide wallpaper that the slider points at.
 */
class SliderListenerImpl implements SliderListener {
    final WallpaperDetailActivity owner;

    SliderListenerImpl(WallpaperDetailActivity activity) {
        owner = activity;
    }

    @Override
    public void onSliderMoved(float position) {
        owner.wallpaperView.setOffset(position);
    }
}
