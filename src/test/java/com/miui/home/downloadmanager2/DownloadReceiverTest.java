/*
 * Checks that the download receiver, given a completion broadcast whose data is a finished task's
 * address, starts a view activity typed with that task's MIME type.
 */
package com.miui.home.downloadmanager2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DownloadReceiverTest {

    @Test
    public void completedDownloadIsOpenedWithAViewIntent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getFilesDir(), "theme.mtz");
        // Creates an empty file so that the path stored in _data exists.
        new FileOutputStream(file).close();
        ContentValues values = new ContentValues();
        values.put("uri", "https://example.invalid/theme.mtz");
        Uri row = app.getContentResolver().insert(DownloadContract.getContentUri(), values);
        ContentValues done = new ContentValues();
        // Status 200 marks the task as completed, and the update also stores the file path and
        // MIME type that the view intent needs.
        done.put("status", 200);
        done.put("_data", file.getAbsolutePath());
        done.put("mimetype", "application/zip");
        app.getContentResolver().update(row, done, null, null);
        // Clears the service start recorded by the insert, so only what the receiver does remains
        // to be checked.
        shadowOf(app).clearStartedServices();

        new DownloadReceiver().onReceive(app, new Intent("android.intent.action.DOWNLOAD_COMPLETED", row));

        // The started intent must be ACTION_VIEW with application/zip as its type.
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/zip", view.getType());
    }
}
