/*
 * Forwards app install requests to the launcher overlay once setOverlay has supplied one.
 */
package com.miui.home.launcher.overlay.assistant;

import android.os.Bundle;

import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.overlay.LauncherOverlay;
import com.miui.home.model.api.ItemInfo;

public class AssistantInstallController {
    protected LauncherOverlay mLauncherOverlay;
    protected BaseLauncher mLauncher;

    public AssistantInstallController(BaseLauncher launcher) {
        this.mLauncher = launcher;
    }

    public void setOverlay(LauncherOverlay overlay) {
        this.mLauncherOverlay = overlay;
    }

    /**
     * Returns the overlay's result, or -1 while no overlay is set.
     */
    public int requestInstall(ItemInfo info, boolean isSync, Bundle options) {
        if (this.mLauncherOverlay != null) {
            return this.mLauncherOverlay.requestInstallApp(info, isSync, options);
        }
        return -1;
    }
}
