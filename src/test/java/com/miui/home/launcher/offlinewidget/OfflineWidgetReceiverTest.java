package com.miui.home.launcher.offlinewidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.miui.home.common.LauncherSettings;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherStartTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LauncherStartTest.NoTetheringShadow.class)
public class OfflineWidgetReceiverTest {
    @After
    public void destroyLauncher() {
        LauncherStartTest.destroyLaunchers();
    }

    private static boolean notified(Application app) {
        return shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.miui.home.ACTION_OFFLINE_WIDGET_NOTIFICATION".equals(i.getAction()));
    }

    @Test
    public void offlinedWidgetIsRemovedAndThePersonalAssistantNotified() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Launcher launcher = LauncherStartTest.startLauncher();
        LauncherStartTest.waitFor(() -> launcher.getWorkspace().getScreenCount() > 0);
        AppWidgetProviderInfo clock = new AppWidgetProviderInfo();
        clock.provider = new ComponentName("com.example", "com.example.ClockWidget");
        shadowOf(AppWidgetManager.getInstance(app)).addBoundWidget(7, clock);
        ContentValues widget = new ContentValues();
        widget.put("itemType", 4);
        widget.put("appWidgetId", 7);
        widget.put("container", -100);
        widget.put("screen", launcher.getWorkspace().getScreenIdByIndex(0));
        widget.put("spanX", 2);
        widget.put("spanY", 2);
        app.getContentResolver().insert(LauncherSettings.Favorites.CONTENT_URI, widget);

        app.sendBroadcast(new Intent("com.miui.personalassistant.ACTION_OFFLINE_WIDGET").putExtra("OFFLINE_WIDGET_BEAN_JSON_DATA",
                "{\"packageName\":\"com.example\",\"widgetProviderName\":\"com.example.ClockWidget\",\"type\":2,\"sendNotification\":1}"));
        for (int i = 0; i < 60 && !notified(app); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(notified(app));
        try (Cursor c = app.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI, null, "itemType=4", null, null)) {
            assertEquals(0, c.getCount());
        }
    }
}
