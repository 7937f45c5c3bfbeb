package com.miui.home.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.miui.home.common.LauncherSettings;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Broadcasts the running home screen handles: the manifest's reorganize monitor and receivers it registers itself. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LauncherStartTest.NoTetheringShadow.class)
public class LauncherReceiversTest {
    @After
    public void destroyLauncher() {
        LauncherStartTest.destroyLaunchers();
    }

    private static final String CLOCK_INTENT = "#Intent;component=com.example/.Clock;end";
    private final Application app = RuntimeEnvironment.getApplication();

    private Launcher startLauncher() throws InterruptedException {
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        return LauncherStartTest.startLoadedLauncher();
    }


    /** Writes a shortcut row for the first screen (without reloading the model). */
    private Uri insertClock(Launcher launcher) {
        ContentValues values = new ContentValues();
        values.put("title", "Clock");
        values.put("intent", CLOCK_INTENT);
        values.put("itemType", 1);
        return LauncherStartTest.putOnFirstScreen(launcher, values, 1, 1);
    }

    /** The shortcut with this title that the first screen shows, or null. */
    private static ShortcutInfo shown(Launcher launcher, String title) {
        CellLayout screen = launcher.getCurrentCellLayout();
        for (int i = 0; screen != null && i < screen.getChildCount(); i++) {
            Object tag = screen.getChildAt(i).getTag();
            if (tag instanceof ShortcutInfo && title.contentEquals(((ShortcutInfo) tag).mTitle)) {
                return (ShortcutInfo) tag;
            }
        }
        return null;
    }

    private ShortcutInfo showClock(Launcher launcher) throws InterruptedException {
        insertClock(launcher);
        launcher.getModel().forceReload(launcher, launcher.getLauncherMode());
        LauncherStartTest.waitFor(() -> shown(launcher, "Clock") != null);
        return shown(launcher, "Clock");
    }

    @Test
    public void regionChangeReloadsTheHomeScreenFromTheDatabase() throws InterruptedException {
        Launcher launcher = startLauncher();
        insertClock(launcher);

        app.sendBroadcast(new Intent("miui.intent.action.MIUI_REGION_CHANGED"));
        LauncherStartTest.waitFor(() -> shown(launcher, "Clock") != null);

        assertNotNull(shown(launcher, "Clock"));
    }

    @Test
    public void updateShortcutBroadcastRenamesTheShortcutAndSavesIt() throws InterruptedException {
        Launcher launcher = startLauncher();
        Uri row = insertClock(launcher);
        showClock(launcher);

        app.sendBroadcast(new Intent("com.android.launcher.action.UPDATE_SHORTCUT")
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent().setClassName("com.example", "com.example.Clock"))
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Alarm"));
        LauncherStartTest.waitFor(() -> shown(launcher, "Alarm") != null && "Alarm".equals(titleOf(row)));

        assertNotNull(shown(launcher, "Alarm"));
        assertEquals("Alarm", titleOf(row));
    }

    /** The title that the database holds for the row; the model writes it on its worker thread. */
    private String titleOf(Uri row) {
        try (Cursor c = app.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI, new String[] {"title"},
                "_id = ?", new String[] {String.valueOf(ContentUris.parseId(row))}, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void applicationMessageIsShownOnTheAppsIcon() throws InterruptedException {
        Launcher launcher = startLauncher();
        ShortcutInfo clock = showClock(launcher);

        app.sendBroadcast(new Intent("android.intent.action.APPLICATION_MESSAGE_UPDATE")
                .putExtra("android.intent.extra.update_application_component_name", "com.example/com.example.Clock")
                .putExtra("android.intent.extra.update_application_message_text", "3"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("3", clock.getMessageText());
    }

    @Test
    public void screenOffAsksTheAppPredictionServiceAgain() throws InterruptedException {
        startLauncher();
        while (shadowOf(app).getNextStartedService() != null) {
            // Services started while the launcher came up.
        }

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Intent[] started = new Intent[1];
        LauncherStartTest.waitFor(() -> (started[0] = shadowOf(app).getNextStartedService()) != null);

        assertNotNull(started[0]);
        assertEquals("com.miui.apppredict.service.AiService", started[0].getComponent().getClassName());
    }

    @Test
    public void reorganizeOffersTheRevertUntilTheBackupIsCleared() throws InterruptedException {
        startLauncher();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        app.sendBroadcast(new Intent("com.miui.home.action.AUTO_FILL_CURRENT").setPackage(app.getPackageName()));
        LauncherStartTest.waitFor(() -> shadowOf(notifications).getNotification(2000) != null);
        assertNotNull(shadowOf(notifications).getNotification(2000));

        app.sendBroadcast(new Intent("com.miui.home.action.CLEAR_BACKUP").setPackage(app.getPackageName()));
        LauncherStartTest.waitFor(() -> shadowOf(notifications).getNotification(2000) == null);

        assertNull(shadowOf(notifications).getNotification(2000));
    }
}
