package com.miui.home.launcher;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LauncherStartTest.NoTetheringShadow.class)
public class LauncherStartTest {

    /** The platform's tethering service never connects under Robolectric; this device has no Wi-Fi tethering. */
    @Implements(ConnectivityManager.class)
    public static class NoTetheringShadow extends ShadowConnectivityManager {
        @Implementation
        protected String[] getTetherableWifiRegexs() {
            return new String[0];
        }
    }

    @Test
    public void homeScreenStartsWithItsWorkspace() throws InterruptedException {
        // A set-up device: before provisioning the launcher hands home to the setup wizard.
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Global.DEVICE_PROVISIONED, 1);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        assertNotNull(launcher.getWorkspace());
        // The model reads the screens on its worker thread and binds them on the main thread.
        for (int i = 0; i < 100 && launcher.getWorkspace().getScreenCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(launcher.getWorkspace().getScreenCount() > 0);
    }
}
