package com.android.thememanager.activity;

import android.view.View;

/**
 * A tap on the bar outside its buttons brings its state up to date.
 */
class OperationBarClickListener implements View.OnClickListener {
    final WallpaperDetailActivity owner;

    OperationBarClickListener(WallpaperDetailActivity activity) {
        owner = activity;
    }

    @Override
    public void onClick(View view) {
        owner.refreshLoadingState();
    }
}
