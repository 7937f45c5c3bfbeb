/*
 * Negative-button handler of the delete-one dialog, which leaves the task untouched.
 */
package com.miui.home.downloadmanager2.ui;

import android.content.DialogInterface;

/**
 * Closes the delete-one dialog without deleting anything.
 */
class DeleteTaskCancelListener implements DialogInterface.OnClickListener {
    private final DownloadRunningTasksActivity mActivity;

    DeleteTaskCancelListener(DownloadRunningTasksActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // cancel fires the dialog's cancel listener, if one is set, before dismissing the dialog.
        dialog.cancel();
    }
}
