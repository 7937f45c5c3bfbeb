/*
 * Backs up and restores one boolean system setting under the key launcher_search_icon_status.
 * Reads and writes go straight to system settings through the app's content resolver, and a
 * missing value reads as true.
 */
package com.miui.home.launcher.backup.settings;

import com.miui.home.launcher.Application;
import com.miui.launcher.utils.MiuiSettingsUtils;

public class BackupSettingsLauncherSearch extends BackupSettingsBase.BackupSettingsBaseBoolean {
    public BackupSettingsLauncherSearch() {
        super("launcher_search_icon_status");
    }

    /**
     * The key given here has to match the one passed to the superclass, or backup and restore
     * would touch different settings.
     */
    @Override
    public Boolean getSettingsValue() {
        return MiuiSettingsUtils.getBooleanFromSystem(Application.getInstance().getContentResolver(),
                "launcher_search_icon_status", true);
    }

    @Override
    public void putSettingsValue(Boolean value) {
        MiuiSettingsUtils.putBooleanToSystem(Application.getInstance().getContentResolver(),
                "launcher_search_icon_status", value);
    }
}
