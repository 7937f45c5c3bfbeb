/*
 * One test queries the home settings search provider by its content URI without starting a
 * launcher. It checks that the row titled with the lock-screen cells string carries the
 * "com.miui.home.Setting" action and a non-empty summary.
 */
package com.miui.home.settings;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.miui.home.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseSettingsSearchProviderTest {

    @Test
    public void settingsSearchListsTheHomeSettingsEntries() {
        // The settings app may query a home process that has not started its launcher.
        Context context = RuntimeEnvironment.getApplication();
        String wanted = context.getString(R.string.lock_screen_cells_title);
        boolean found = false;
        try (Cursor c = context.getContentResolver().query(
                Uri.parse("content://com.miui.home.settings.BaseSettingsSearchProvider"), null, null, null, null)) {
            // Every row is scanned and found is reassigned at each matching title, so the last
            // matching row decides: a later match without the action or summary turns found back
            // to false.
            while (c.moveToNext()) {
                if (wanted.equals(c.getString(c.getColumnIndexOrThrow("title")))) {
                    found = "com.miui.home.Setting".equals(c.getString(c.getColumnIndexOrThrow("intentAction")))
                            && c.getString(c.getColumnIndexOrThrow("summaryOn")).length() > 0;
                }
            }
        }
        assertTrue(found);
    }
}
