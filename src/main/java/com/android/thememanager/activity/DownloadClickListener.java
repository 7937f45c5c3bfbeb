package com.android.thememanager.activity;

import android.view.View;

import java.io.File;

/**
 * The download button: sets a stored wallpaper (as lock screen wallpaper on the lock screen list,
 * else as home wallpaper), downloads one that is not stored.
 */
class DownloadClickListener implements View.OnClickListener {
    final WallpaperDetailActivity owner;

    DownloadClickListener(WallpaperDetailActivity activity) {
        owner = activity;
    }

    @Override
    public void onClick(View view) {
        String path = owner.resourceInfo.getMetaPath();
        if (path != null && new File(path).exists()) {
            WallpaperDetailActivity.accessSetWallpaper(owner, owner.resourceType == 4L ? 4L : 2L, owner.resource);
        } else {
            view.setEnabled(false);
            WallpaperDetailActivity.accessDownload(owner);
        }
        owner.refreshLoadingState();
    }
}
