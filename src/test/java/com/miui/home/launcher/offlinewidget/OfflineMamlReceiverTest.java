package com.miui.home.launcher.offlinewidget;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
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
public class OfflineMamlReceiverTest {
    @After
    public void destroyLauncher() {
        LauncherStartTest.destroyLaunchers();
    }

    private static boolean notified(Application app) {
        return shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.miui.home.ACTION_OFFLINE_MAML_NOTIFICATION".equals(i.getAction()));
    }

    @Test
    public void offlinedMamlWidgetIsFoundAndThePersonalAssistantNotified() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Launcher launcher = LauncherStartTest.startLauncher();
        LauncherStartTest.waitFor(() -> launcher.getWorkspace().getScreenCount() > 0);
        ContentValues maml = new ContentValues();
        maml.put("itemType", 19);
        maml.put("product_id", "clock_maml");
        maml.put("container", -100);
        maml.put("screen", launcher.getWorkspace().getScreenIdByIndex(0));
        maml.put("spanX", 2);
        maml.put("spanY", 2);
        app.getContentResolver().insert(LauncherSettings.Favorites.CONTENT_URI, maml);

        app.sendBroadcast(new Intent("com.miui.personalassistant.ACTION_OFFLINE_MAML").putExtra("OFFLINE_MAML_BEAN_JSON_DATA",
                "{\"productId\":\"clock_maml\",\"spanX\":2,\"spanY\":2,\"type\":2,\"sendNotification\":1}"));
        for (int i = 0; i < 60 && !notified(app); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(notified(app));
    }
}
