/*
 * Keeps a copy of the configuration and its screen size class. On non-phone devices, a change to a
 * different size class starts a background load of the assistant package's server version, and the
 * launcher state is re-applied if that version is at least 5.
 */
package com.miui.home.launcher.overlay.assistant;

import android.content.Context;
import android.content.res.Configuration;

import com.miui.home.launcher.DeviceConfig;
import com.miui.home.common.utils.DeviceType;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.launcher.overlay.client.LauncherClient;

/**
 * Re-applies the launcher state on non-phone devices when the screen size class changes.
 */
public class AssistantDeviceAdapter {
    private static final boolean IS_PHONE = DeviceConfig.getDeviceType() == DeviceType.PHONE;
    private int mScreenSize;
    private Configuration mConfiguration;
    private BaseLauncher mLauncher;

    public AssistantDeviceAdapter(BaseLauncher launcher) {
        mLauncher = launcher;
        // A copy, so that later updateFrom calls change this snapshot rather than the launcher's
        // own configuration.
        mConfiguration = new Configuration(launcher.getResources().getConfiguration());
        mScreenSize = mConfiguration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (IS_PHONE) {
            return;
        }

        // Merging into the snapshot keeps fields that are left undefined in newConfig at their
        // last known values.
        mConfiguration.updateFrom(newConfig);
        int screenSize = mConfiguration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (screenSize == mScreenSize) {
            return;
        }

        // Stored before the async load, so a later change into the same class starts no second
        // load.
        mScreenSize = screenSize;
        AsyncTaskExecutorHelper.execParallel(
                aVoid -> LauncherClient.loadServerVersion(mLauncher, "com.miui.personalassistant"),
                serverVersion -> {
                    if (serverVersion >= 5) {
                        mLauncher.getStateManager().reApplyState();
                    }
                }, null);
    }

    public static boolean inOverlapMode(Context context) {
        // Phones are never in overlap mode, whatever their screen size.
        return !IS_PHONE && DeviceConfig.isLargeScreen(context);
    }
}
