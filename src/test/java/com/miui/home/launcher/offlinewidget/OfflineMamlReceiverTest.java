/*
 * Shows that a MAML widget named in a personal-assistant offline broadcast is removed from the
 * first screen and from the launcher's database, and that the launcher sends its notification
 * broadcast. The test writes an itemType 19 row for product clock_maml at cell (2,1) and reloads
 * until the view shows. It then sends the offline broadcast with a JSON body naming that product
 * and waits for all three outcomes together. shownMaml, rows and notified each read state fresh on
 * every call, so they can be polled.
 */
package com.miui.home.launcher.offlinewidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.miui.home.common.LauncherSettings;
import com.miui.home.launcher.CellLayout;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherStartTest;
import com.miui.home.launcher.maml.MaMlWidgetView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LauncherStartTest.NoTetheringShadow.class)
public class OfflineMamlReceiverTest {
    /**
     * Destroys the launchers after each test.
     */
    @After
    public void destroyLauncher() {
        LauncherStartTest.destroyLaunchers();
    }

    /**
     * Scans every broadcast the application has sent so far for the launcher's notification
     * action; earlier broadcasts also count.
     */
    private static boolean notified(Application app) {
        return shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.miui.home.ACTION_OFFLINE_MAML_NOTIFICATION".equals(i.getAction()));
    }

    @Test
    public void offlinedMamlWidgetLeavesTheScreenAndTheDatabaseAndThePersonalAssistantIsNotified() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Launcher launcher = LauncherStartTest.startLoadedLauncher();
        // The row is written after the launcher starts, so the forceReload is needed to show it.
        ContentValues maml = new ContentValues();
        maml.put("itemType", 19);
        maml.put("product_id", "clock_maml");
        LauncherStartTest.putOnFirstScreen(launcher, maml, 2, 1);
        launcher.getModel().forceReload(launcher, launcher.getLauncherMode());
        LauncherStartTest.waitFor(() -> shownMaml(launcher) != null);
        assertNotNull(shownMaml(launcher));

        // The body names the same productId as the row, and its sendNotification is 1, which the
        // test expects to produce the notification broadcast.
        app.sendBroadcast(new Intent("com.miui.personalassistant.ACTION_OFFLINE_MAML").putExtra("OFFLINE_MAML_BEAN_JSON_DATA",
                "{\"productId\":\"clock_maml\",\"spanX\":1,\"spanY\":1,\"type\":2,\"sendNotification\":1}"));
        // The three outcomes can happen at different moments, so the wait ends only when all three
        // hold at once.
        LauncherStartTest.waitFor(() -> notified(app) && shownMaml(launcher) == null && rows(app) == 0);

        assertTrue(notified(app));
        assertNull(shownMaml(launcher));
        assertEquals(0, rows(app));
    }

    /** The MAML widget's view on the first screen, or null. */
    private static View shownMaml(Launcher launcher) {
        // Scans the first screen's children and answers the first MaMlWidgetView, or null.
        CellLayout screen = launcher.getWorkspace().getCellLayout(0);
        for (int i = 0; i < screen.getChildCount(); i++) {
            if (screen.getChildAt(i) instanceof MaMlWidgetView) {
                return screen.getChildAt(i);
            }
        }
        return null;
    }

    /** The rows of the widget's type in the launcher's database. */
    private static int rows(Application app) {
        // Counts every row of itemType 19, not just this product, so 0 means no such row is left.
        try (Cursor c = app.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI, null, "itemType=19", null, null)) {
            return c.getCount();
        }
    }
}
