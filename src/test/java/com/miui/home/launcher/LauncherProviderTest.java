/*
 * Exercises the launcher's content provider only through the application's ContentResolver, with
 * no home screen activity started. One favourites row is inserted and read back, and the screens
 * table of the new database is counted.
 */
package com.miui.home.launcher;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.miui.home.common.LauncherSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The launcher's provider as another app calls it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LauncherStartTest.NoTetheringShadow.class)
public class LauncherProviderTest {
    @Test
    public void rowsAreAnsweredBeforeTheHomeScreenHasRun() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("title", "Clock");
        values.put("intent", "#Intent;component=com.example/.Clock;end");
        values.put("itemType", 0);
        values.put("container", -100);
        // The returned Uri is ignored; the query below is what confirms that the write reached the
        // database.
        resolver.insert(LauncherSettings.Favorites.CONTENT_URI, values);

        // The selection itemType=0 matches the row just written, so exactly one row is expected,
        // and the single projected column is read at index 0.
        try (Cursor c = resolver.query(LauncherSettings.Favorites.CONTENT_URI, new String[]{"title"}, "itemType=0", null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("Clock", c.getString(0));
        }
        // The default layout gives the new database its first screen.
        try (Cursor c = resolver.query(LauncherSettings.Screens.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, c.getCount());
        }
    }
}
