/*
 * Checks that starting the launcher registers a PackageReceiver for package-removed broadcasts
 * when the package manager reports a mirror app whose meta-data enables relay in the recents. A
 * package manager shadow answers getApplicationInfo for that one package and defers to the
 * Robolectric default for every other package. The tethering shadow from the launcher start test
 * is installed alongside it. After each test, the launchers are destroyed and the static relay
 * flag is reset.
 */
package com.miui.home.recents.relay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ApplicationPackageManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.miui.home.launcher.ApplicationConfig;
import com.miui.home.launcher.LauncherStartTest;
import com.xiaomi.dist.handoff.system.PackageReceiver;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LauncherStartTest.NoTetheringShadow.class, RelayIconInRecentsTest.MirrorDeclaresRelayShadow.class})
public class RelayIconInRecentsTest {
    /** The phone's mirror app, installed from the start, declares relay in the recents in its meta-data. */
    @Implements(ApplicationPackageManager.class)
    public static class MirrorDeclaresRelayShadow extends ShadowApplicationPackageManager {
        @Implementation
        protected ApplicationInfo getApplicationInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
            // Every other package falls through to the default shadow, so lookups for the launcher
            // and other apps behave as usual.
            if (!"com.xiaomi.mirror".equals(packageName)) {
                return super.getApplicationInfo(packageName, flags);
            }
            ApplicationInfo mirror = new ApplicationInfo();
            mirror.packageName = packageName;
            mirror.metaData = new Bundle();
            // Only this boolean is set; every other ApplicationInfo field keeps its default value.
            mirror.metaData.putBoolean("com.xiaomi.mirror.recent_relay_app", true);
            return mirror;
        }
    }

    @After
    public void destroyLauncher() {
        LauncherStartTest.destroyLaunchers();
        // The next test's process has no such mirror app: the flag read at this process's start goes with it.
        ApplicationConfig.sIsSupportRelayInRecents = false;
    }

    @Test
    public void theRecentsRegisterTheRelayReceiverWhenTheMirrorAppDeclaresRelay() throws InterruptedException {
        LauncherStartTest.startLauncher();
        // Re-reads the registered receivers on each call, so it can be polled. A match needs both
        // the PackageReceiver type and an intent filter that contains ACTION_PACKAGE_REMOVED.
        BooleanSupplier registered = () -> shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(wrapper -> wrapper.broadcastReceiver instanceof PackageReceiver
                        && wrapper.intentFilter.hasAction(Intent.ACTION_PACKAGE_REMOVED));
        LauncherStartTest.waitFor(registered);
        // Checked once more after waiting, so the test fails if no such receiver ever appeared.
        assertTrue(registered.getAsBoolean());
    }
}
