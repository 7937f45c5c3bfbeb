/*
 * Offers two items in a dialog and maps the chosen one to a wallpaper type for the screen's
 * setter.
 */
package com.android.thememanager.activity;

import android.app.AlertDialog;
import android.view.View;

import com.miui.home.R;

/**
 * The menu button: sets the stored wallpaper as home or as lock screen wallpaper.
 */
class MenuClickListener implements View.OnClickListener {
    final WallpaperDetailActivity owner;

    MenuClickListener(WallpaperDetailActivity activity) {
        owner = activity;
    }

    @Override
    public void onClick(View view) {
        CharSequence[] items = {owner.getString(R.string.home_screen),
                owner.getString(R.string.lockscreen_wallpaper_setting)};
        // Item 0 (home screen) passes 2 and item 1 (lock screen) passes 4, the same values the
        // download button uses for home and lock screen.
        new AlertDialog.Builder(owner)
                .setItems(items, (dialog, which) ->
                        WallpaperDetailActivity.accessSetWallpaper(owner, which == 0 ? 2L : 4L, owner.resource))
                .show();
    }
}
