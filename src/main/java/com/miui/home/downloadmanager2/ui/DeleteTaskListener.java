/*
 * Confirm handler of the delete-one dialog. It keeps the row id, entity URI string and file path
 * captured when the dialog was built, and on click passes them to the activity's shared delete
 * helper.
 */
package com.miui.home.downloadmanager2.ui;

import android.content.ContentUris;
import android.content.DialogInterface;

import com.miui.home.downloadmanager2.DownloadContract;

/**
 * Deletes one task, its linked entity and its file once the user confirms, then refreshes the
 * list.
 */
class DeleteTaskListener implements DialogInterface.OnClickListener {
    private final DownloadRunningTasksActivity mActivity;
    private final long mDownloadId;
    private final String mEntityUri;
    private final String mDownloadPath;

    DeleteTaskListener(DownloadRunningTasksActivity activity, long downloadId, String entityUri, String downloadPath) {
        mActivity = activity;
        mDownloadId = downloadId;
        mEntityUri = entityUri;
        mDownloadPath = downloadPath;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The row URI is rebuilt from the id: for example, id 42 appends /42 to the table URI.
        DownloadRunningTasksActivity.deleteTaskAndFile(mActivity,
                ContentUris.withAppendedId(DownloadContract.getContentUri(), mDownloadId), mEntityUri, mDownloadPath);
        mActivity.refresh();
    }
}
