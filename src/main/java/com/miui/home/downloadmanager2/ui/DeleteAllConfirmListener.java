/*
 * Confirm handler of the delete-all dialog: it closes the dialog, then has the activity delete
 * every task.
 */
package com.miui.home.downloadmanager2.ui;

import android.content.DialogInterface;

/**
 * Deletes every running task once the user confirms.
 */
class DeleteAllConfirmListener implements DialogInterface.OnClickListener {
    private final DownloadRunningTasksActivity mActivity;

    DeleteAllConfirmListener(DownloadRunningTasksActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // dismiss, unlike cancel, does not fire the dialog's cancel listener.
        dialog.dismiss();
        mActivity.deleteAllTasks();
    }
}
