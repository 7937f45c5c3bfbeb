/*
 * Runs the bulk delete off the main thread. doInBackground hands each matching task row to the
 * activity's per-task delete helper, and onPostExecute, back on the main thread, closes the
 * dialog, registers the activity's observer and refreshes the list.
 */
package com.miui.home.downloadmanager2.ui;

import android.app.ProgressDialog;
import android.content.ContentUris;
import android.database.Cursor;
import android.os.AsyncTask;

import com.miui.home.downloadmanager2.DownloadContract;

/**
 * Deletes every task shown on the download tasks screen in the background, with their entities
 * and files, then closes the progress dialog and watches the table again.
 */
class DeleteAllTasksTask extends AsyncTask<Void, Void, Void> {
    private final DownloadRunningTasksActivity mActivity;
    private final ProgressDialog mProgressDialog;

    DeleteAllTasksTask(DownloadRunningTasksActivity activity, ProgressDialog progressDialog) {
        mActivity = activity;
        mProgressDialog = progressDialog;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Selects rows whose status is -100 or lies from 100 to 199 inclusive, and the projection
        // order fixes columns 0, 1 and 2 read below. Try-with-resources closes the cursor on every
        // exit and skips a null one.
        try (Cursor cursor = mActivity.getContentResolver().query(DownloadContract.getContentUri(),
                new String[]{"_id", "entity", "_data"},
                "status == ? OR (status >= ? AND status <= ?)", new String[]{"-100", "100", "199"}, null)) {
            if (cursor == null) {
                return null;
            }
            while (cursor.moveToNext()) {
                DownloadRunningTasksActivity.deleteTaskAndFile(mActivity,
                        ContentUris.withAppendedId(DownloadContract.getContentUri(), cursor.getLong(0)),
                        cursor.getString(1), cursor.getString(2));
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // With notifyForDescendants true, changes to any per-task URI under the table URI also
        // reach the observer.
        mActivity.getContentResolver().registerContentObserver(DownloadContract.getContentUri(), true,
                mActivity.taskObserver);
        mActivity.refresh();
    }
}
