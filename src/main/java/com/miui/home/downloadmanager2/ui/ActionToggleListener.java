package com.miui.home.downloadmanager2.ui;

import android.content.ContentValues;
import android.view.View;

import com.miui.home.downloadmanager2.DownloadContract;

/**
 * Pauses every running task when some are running, else resumes them all. A task's control is 1
 * while paused and 0 while it may run.
 */
class ActionToggleListener implements View.OnClickListener {
    private final DownloadRunningTasksActivity mActivity;

    ActionToggleListener(DownloadRunningTasksActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        ContentValues values = new ContentValues();
        values.put("control", mActivity.hasRunningTask ? 1 : 0);
        mActivity.getContentResolver().update(DownloadContract.getContentUri(), values,
                "status >= ? AND status <= ?", new String[]{"100", "199"});
        mActivity.refresh();
    }
}
