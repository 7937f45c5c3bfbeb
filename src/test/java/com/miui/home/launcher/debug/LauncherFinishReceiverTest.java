/*
 * Starts the launcher with USB debugging on, grants the DUMP permission, sends the finish
 * broadcast and expects the launcher to be finishing.
 */
package com.miui.home.launcher.debug;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherStartTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LauncherStartTest.NoTetheringShadow.class)
public class LauncherFinishReceiverTest {
    @After
    public void destroyLauncher() {
        LauncherStartTest.destroyLaunchers();
    }


    @Test
    public void finishBroadcastFinishesTheLauncherWhileUsbDebuggingIsOn() {
        Application app = RuntimeEnvironment.getApplication();
        // Both settings are written before the launcher starts, so it starts with debugging
        // already on.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        Launcher launcher = LauncherStartTest.startLauncher();
        // Granted before the broadcast is sent.
        shadowOf(app).grantPermissions("android.permission.DUMP");

        app.sendBroadcast(new Intent("com.miui.launcher.action.FINISH_ME"));
        // Broadcasts are delivered on the main looper, so it is run before the check.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(launcher.isFinishing());
    }
}
