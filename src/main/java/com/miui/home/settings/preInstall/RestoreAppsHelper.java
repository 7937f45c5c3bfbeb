/*
 * Records a preinstall path in the system settings for each package on a fixed list, keyed by
 * package name. The work happens only on international builds and runs on a background thread. A
 * package's own preinstall path is written when that file exists and the stored value differs;
 * otherwise a default path is written. One shared instance is reached through getInstance.
 */
package com.miui.home.settings.preInstall;

import android.content.Context;

import com.miui.home.launcher.common.BackgroundThread;
import com.miui.home.launcher.common.Utilities;
import com.miui.launcher.utils.MiuiSettingsUtils;
import com.miui.launcher.utils.UninstallAppPreInstallUtils;

import miui.os.Build;

public class RestoreAppsHelper {

    /**
     * The holder class delays creating the single instance until getInstance first runs, and class
     * initialization guarantees it is created once.
     */
    private static class RestoreAppsHelperHolder {
        private static final RestoreAppsHelper restoreAppsHelper = new RestoreAppsHelper();
    }

    private RestoreAppsHelper() {
    }

    public static RestoreAppsHelper getInstance() {
        return RestoreAppsHelperHolder.restoreAppsHelper;
    }

    public void putAppListToSettings(Context context) {
        if (!Build.IS_INTERNATIONAL_BUILD) {
            return;
        }

        // The task captures context, so it runs after this method has already returned.
        BackgroundThread.post(() -> {
            for (String packageName : UninstallAppUtils.getMiuiSystemDataPackageNameList()) {
                String path = UninstallAppPreInstallUtils.getMiuiPreinstallAppPath(packageName);
                // An existing file's path is written only when the stored value is missing or
                // different. A missing file falls back to the default path, which is written
                // without that check.
                if (Utilities.isFileExist(path)) {
                    if (!isPathValid(context, packageName, path)) {
                        MiuiSettingsUtils.putStringToSystem(context.getContentResolver(), packageName, path);
                    }
                } else {
                    putAppListByDefaultPath(context, packageName);
                }
            }
        });
    }

    public void putAppListByDefaultPath(Context context, String packageName) {
        String defaultPath = UninstallAppUtils.useDefaultPath(packageName);
        MiuiSettingsUtils.putStringToSystem(context.getContentResolver(), packageName, defaultPath);
    }

    public boolean isPathValid(Context context, String packageName, String path) {
        // True only when a value is stored under the package name and it equals path, so a null
        // path always gives false.
        return MiuiSettingsUtils.getStringFromSystem(context.getContentResolver(), packageName) != null && MiuiSettingsUtils.getStringFromSystem(context.getContentResolver(), packageName).equals(path);
    }

}
