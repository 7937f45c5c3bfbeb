/*
 * Reads the finished task's row from the provider at the intent's data address and checks that it
 * succeeded and that its file exists. It then wraps the file in a content address and asks the
 * system to show it. A missing row ends the call silently, and a failed status, a null path or a
 * missing file end it with a log line.
 */
package com.miui.home.downloadmanager2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.miui.home.R;

import java.io.File;

/**
 * Acts on a finished download task: a successful file is opened with the app that handles its
 * type.
 */
final class DownloadCompletionHandler {
    private static final String TAG = "DownloadCompletion";

    private DownloadCompletionHandler() {
    }

    /**
     * The intent's data must be the address of one task row, as sent with the service's completion
     * broadcast.
     */
    static void handle(Context context, Intent intent) {
        Uri taskUri = intent.getData();
        String path;
        String mimeType;
        int status;
        try (Cursor cursor = context.getContentResolver().query(taskUri,
                new String[]{"_data", "mimetype", "status"}, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            path = cursor.getString(0);
            mimeType = cursor.getString(1);
            status = cursor.getInt(2);
        }
        // 200 is the status BaseDownloadService stores on success.
        if (status != 200 || path == null || !new File(path).exists()) {
            Log.i(TAG, "download not usable: " + taskUri + " status=" + status);
            return;
        }
        // A content address from the provider named by the string resource lets another app read a
        // file in this app's folder.
        Uri fileUri = FileProvider.getUriForFile(context, context.getString(R.string.provider_file), new File(path));
        // NEW_TASK is needed because the context may not be an activity, and the read grant lets
        // the chosen app open the content address.
        Intent view = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(fileUri, mimeType)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(view);
        } catch (ActivityNotFoundException e) {
            Log.i(TAG, "no app opens " + mimeType);
        }
    }
}
