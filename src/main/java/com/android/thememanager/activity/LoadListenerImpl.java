package com.android.thememanager.activity;

import android.graphics.Bitmap;

import miui.mihome.resourcebrowser.util.ImageLoadListener;

/**
 * Redraws the wallpaper pages when an image of one of them is loaded or failed.
 */
class LoadListenerImpl implements ImageLoadListener {
    final WallpaperDetailActivity owner;

    LoadListenerImpl(WallpaperDetailActivity activity) {
        owner = activity;
    }

    @Override
    public void onImageLoaded(String localPath, Bitmap bitmap, int index) {
        if (owner.isCurrentWallpaperPath(localPath)) {
            owner.refreshPages();
        }
    }

    @Override
    public void onImageLoadFailed(String localPath, int index) {
        if (owner.isCurrentWallpaperPath(localPath)) {
            owner.refreshPages();
        }
    }
}
