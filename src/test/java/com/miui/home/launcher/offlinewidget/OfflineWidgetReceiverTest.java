/*
 * Shows that an app widget named in a personal-assistant offline broadcast is removed from the
 * first screen and from the database, and that the launcher sends its notification broadcast. The
 * test registers a provider and binds widget id 7 to it, writes an itemType 4 row for that id at
 * cell (2,1) and reloads until the widget view shows. It then sends the offline broadcast, whose
 * JSON names the provider's package and class, and waits for the screen, the database and the
 * broadcast list to agree. The helpers query afresh on each call, so they are polled inside
 * waitFor.
 */
package com.miui.home.launcher.offlinewidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.miui.home.common.LauncherSettings;
import com.miui.home.launcher.CellLayout;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherStartTest;
import com.miui.home.launcher.LauncherWidgetView;
import com.miui.home.launcher.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LauncherStartTest.NoTetheringShadow.class)
public class OfflineWidgetReceiverTest {
    /**
     * Destroys the launchers after each test.
     */
    @After
    public void destroyLauncher() {
        LauncherStartTest.destroyLaunchers();
    }

    /**
     * True once any broadcast with the launcher's widget notification action has been sent,
     * including earlier ones.
     */
    private static boolean notified(Application app) {
        return shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.miui.home.ACTION_OFFLINE_WIDGET_NOTIFICATION".equals(i.getAction()));
    }

    @Test
    public void offlinedWidgetLeavesTheScreenAndTheDatabaseAndThePersonalAssistantIsNotified() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Launcher launcher = LauncherStartTest.startLoadedLauncher();
        // The provider info uses a layout from the launcher's own resources, so the widget view
        // can be inflated without the example package existing.
        AppWidgetProviderInfo clock = new AppWidgetProviderInfo();
        clock.provider = new ComponentName("com.example", "com.example.ClockWidget");
        clock.initialLayout = R.layout.appwidget_not_ready;
        // The system keeps one widget binding; Robolectric keeps one per context's manager.
        for (AppWidgetManager manager : new AppWidgetManager[] {AppWidgetManager.getInstance(app), AppWidgetManager.getInstance(launcher)}) {
            // Each manager gets the provider and the binding of id 7, so both the application and
            // the launcher resolve id 7 to ClockWidget.
            shadowOf(manager).addInstalledProvider(clock);
            shadowOf(manager).bindAppWidgetId(7, clock.provider);
        }
        // The row refers to the widget only by appWidgetId 7, which must match the binding above.
        ContentValues widget = new ContentValues();
        widget.put("itemType", 4);
        widget.put("appWidgetId", 7);
        LauncherStartTest.putOnFirstScreen(launcher, widget, 2, 1);
        launcher.getModel().forceReload(launcher, launcher.getLauncherMode());
        LauncherStartTest.waitFor(() -> shownWidget(launcher) != null);
        assertNotNull(shownWidget(launcher));

        // The package and widgetProviderName match clock.provider, and sendNotification is 1,
        // which the test expects to trigger the notification.
        app.sendBroadcast(new Intent("com.miui.personalassistant.ACTION_OFFLINE_WIDGET").putExtra("OFFLINE_WIDGET_BEAN_JSON_DATA",
                "{\"packageName\":\"com.example\",\"widgetProviderName\":\"com.example.ClockWidget\",\"type\":2,\"sendNotification\":1}"));
        // The wait ends only when the notification, the empty screen and the empty table all hold
        // at once.
        LauncherStartTest.waitFor(() -> notified(app) && shownWidget(launcher) == null && rows(app) == 0);

        assertTrue(notified(app));
        assertNull(shownWidget(launcher));
        assertEquals(0, rows(app));
    }

    /** The app widget's view on the first screen, or null. */
    private static View shownWidget(Launcher launcher) {
        // Answers the first LauncherWidgetView among the first screen's children, or null.
        CellLayout screen = launcher.getWorkspace().getCellLayout(0);
        for (int i = 0; i < screen.getChildCount(); i++) {
            if (screen.getChildAt(i) instanceof LauncherWidgetView) {
                return screen.getChildAt(i);
            }
        }
        return null;
    }

    /** The rows of the widget's type in the launcher's database. */
    private static int rows(Application app) {
        // Counts all rows of itemType 4, so 0 means no widget row remains.
        try (Cursor c = app.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI, null, "itemType=4", null, null)) {
            return c.getCount();
        }
    }
}
