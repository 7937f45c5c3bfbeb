package com.android.thememanager.activity;

import android.view.View;

/**
 * Shows how the wallpaper looks under the home or lock screen.
 */
class PreviewButtonClickListener implements View.OnClickListener {
    final WallpaperDetailActivity owner;

    PreviewButtonClickListener(WallpaperDetailActivity activity) {
        owner = activity;
    }

    @Override
    public void onClick(View view) {
        owner.showPreviewMask();
    }
}
