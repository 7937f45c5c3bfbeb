/*
 * Reaches AppStatusProvider through the application's ContentResolver. It checks that one inserted
 * app-state row comes back from a filtered query with its values intact, and that a URI naming any
 * other table is refused.
 */
package com.miui.home.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStatusProviderTest {

    @Test
    public void insertedAppStateIsQueriedBackThroughTheManifestProvider() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("package_name", "com.example.app");
        values.put("class_name", "com.example.app.Main");
        values.put("click_time", 42L);
        Uri row = resolver.insert(AppStatusProvider.TABLE_APP_STATE_URI, values);
        // The new row's id is the URI's last path segment; it must parse as a number above 0, and
        // the segment is the failure message if it does not.
        assertTrue(row.getLastPathSegment(), Long.parseLong(row.getLastPathSegment()) > 0);

        // Asks for two columns and binds the package as an argument, so index 0 is class_name and
        // index 1 is click_time in the reads below.
        try (Cursor c = resolver.query(AppStatusProvider.TABLE_APP_STATE_URI, new String[] {"class_name", "click_time"},
                "package_name = ?", new String[] {"com.example.app"}, null)) {
            // A count of 1 shows this insert made exactly one row for the package.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("com.example.app.Main", c.getString(0));
            assertEquals(42L, c.getLong(1));
        }
    }

    /**
     * Any RuntimeException passes, whatever subclass the provider throws for a table it does not
     * know.
     */
    @Test(expected = RuntimeException.class)
    public void unknownTableIsRefused() {
        RuntimeEnvironment.getApplication().getContentResolver()
                .query(Uri.parse("content://com.miui.home.launcher.status/other"), null, null, null, null);
    }
}
