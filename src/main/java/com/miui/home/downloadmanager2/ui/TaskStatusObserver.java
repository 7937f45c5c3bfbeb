package com.miui.home.downloadmanager2.ui;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Refreshes the download tasks screen whenever the task table changes.
 */
class TaskStatusObserver extends ContentObserver {
    private final DownloadRunningTasksActivity mActivity;

    TaskStatusObserver(DownloadRunningTasksActivity activity, Handler handler) {
        super(handler);
        mActivity = activity;
    }

    @Override
    public void onChange(boolean selfChange) {
        mActivity.refresh();
    }
}
