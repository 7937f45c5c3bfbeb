/*
 * Writes the same cloud backup-or-replacement flag to preferences for each launcher mode, under
 * the key that mode supplies, so all modes agree.
 */
package com.miui.home.launcher.backup;

import com.miui.home.common.utils.PreferenceUtils;
import com.miui.home.launcher.allapps.LauncherMode;
import com.miui.home.launcher.allapps.LauncherModeController;

public class BackupUtils {

    public static void setAllModeIsCloudBackUpOrReplacement(boolean is) {
        for (LauncherMode launcherMode : LauncherModeController.getAllModes()) {
            PreferenceUtils.getInstance().setIsCloudBackUpOrReplacement(launcherMode.getCloudBackUpOrReplacementPreKey(), is);
        }
    }
}
