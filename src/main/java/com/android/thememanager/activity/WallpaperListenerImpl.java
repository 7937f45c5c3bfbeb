package com.android.thememanager.activity;

import com.android.thememanager.view.WallpaperListener;

/**
 * Moves the detail screen to the wallpaper the user swiped to, and hides the slider in thumbnail
 * mode.
 */
class WallpaperListenerImpl implements WallpaperListener {
    final WallpaperDetailActivity owner;

    WallpaperListenerImpl(WallpaperDetailActivity activity) {
        owner = activity;
    }

    @Override
    public void onPageSwitched(int direction) {
        if (direction < 0) {
            owner.showPrevious();
        } else {
            owner.showNext();
        }
    }

    @Override
    public void onThumbnailModeChanged(boolean thumbnail) {
        WallpaperDetailActivity.accessUpdateSliderVisibility(owner, !thumbnail);
    }
}
