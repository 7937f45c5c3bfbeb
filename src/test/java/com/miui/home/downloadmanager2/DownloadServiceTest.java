package com.miui.home.downloadmanager2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    @Test
    public void taskWithoutAddressEndsFailedAndIsAnnouncedAsCompleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentValues values = new ContentValues();
        values.put("title", "broken");
        Uri row = app.getContentResolver().insert(DownloadContract.getContentUri(), values);

        Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);

        int status = -1;
        for (int i = 0; i < 100 && status != 400; i++) {
            Thread.sleep(50);
            try (Cursor c = app.getContentResolver().query(row, new String[] {"status"}, null, null, null)) {
                c.moveToFirst();
                status = c.getInt(0);
            }
        }
        assertEquals(400, status);
        Thread.sleep(100);
        Intent done = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("android.intent.action.DOWNLOAD_COMPLETED", done.getAction());
        assertEquals(row, done.getData());
    }
}
