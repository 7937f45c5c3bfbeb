/*
 * Exercises the download content provider through the content resolver. An insert at the table
 * address stores a pending row and starts the download service; a query by the returned address
 * finds the row, and a delete removes it. An insert at a single task's address must throw
 * IllegalArgumentException.
 */
package com.miui.home.downloadmanager2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.miui.home.downloadmanager2.base.BaseDownloadProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadProviderTest {

    @Test
    public void queuedDownloadIsStoredPendingAndStartsTheService() {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("uri", "https://example.invalid/theme.mtz");
        values.put("title", "theme");
        // insert returns the new row's own address, which the query and delete below use.
        Uri row = resolver.insert(DownloadContract.getContentUri(), values);

        try (Cursor c = resolver.query(row, new String[] {"title", "status"}, null, null, null)) {
            // Querying by the row address must give exactly one row, with columns in projection
            // order: title, then status.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("theme", c.getString(0));
            assertEquals(BaseDownloadProvider.STATUS_PENDING, c.getInt(1));
        }
        // The insert must also have asked to start DownloadService.
        assertEquals(DownloadService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        assertEquals(1, resolver.delete(row, null, null));
        // After the single delete the whole table is empty, so the insert created no other row.
        try (Cursor c = resolver.query(DownloadContract.getContentUri(), null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void insertIntoOneTaskAddressIsRefused() {
        // Appending an id such as 7 turns the table address into one task's address, which insert
        // refuses.
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(Uri.withAppendedPath(DownloadContract.getContentUri(), "7"), new ContentValues());
    }
}
