/*
 * Backs up and restores a boolean setting scoped to the current user through MiuiSettingsUtils.
 * Its read and write use the current-user helpers rather than the system ones, and both use this
 * class's key.
 */
package com.miui.home.launcher.backup.settings;

import com.miui.home.launcher.Application;
import com.miui.launcher.utils.MiuiSettingsUtils;

public class BackupSettingsMemoryInfo extends BackupSettingsBase.BackupSettingsBaseBoolean {
    public BackupSettingsMemoryInfo() {
        super("miui_recents_show_mem_info");
    }

    @Override
    public Boolean getSettingsValue() {
        return MiuiSettingsUtils.getBooleanFromCurrentUser(Application.getInstance().getContentResolver(), mKey);
    }

    @Override
    public void putSettingsValue(Boolean value) {
        MiuiSettingsUtils.putBooleanToCurrentUser(Application.getInstance().getContentResolver(), mKey, value);
    }
}
