/*
 * Negative-button handler of the delete-all dialog, so no task is touched.
 */
package com.miui.home.downloadmanager2.ui;

import android.content.DialogInterface;

/**
 * Closes the delete-all dialog without deleting anything.
 */
class DialogCancelListener implements DialogInterface.OnClickListener {
    private final DownloadRunningTasksActivity mActivity;

    DialogCancelListener(DownloadRunningTasksActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // cancel runs any cancel listener set on the dialog, then dismisses it.
        dialog.cancel();
    }
}
