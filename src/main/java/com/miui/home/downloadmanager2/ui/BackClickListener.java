package com.miui.home.downloadmanager2.ui;

import android.view.View;

/**
 * Closes the download tasks screen from its back button.
 */
class BackClickListener implements View.OnClickListener {
    private final DownloadRunningTasksActivity mActivity;

    BackClickListener(DownloadRunningTasksActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        mActivity.finish();
    }
}
