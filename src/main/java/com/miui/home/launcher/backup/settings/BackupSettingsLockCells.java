/*
 * Backs up and restores a boolean system setting through MiuiSettingsUtils, under one key for both
 * the setting and the backup entry. The read passes false as its default, so an unset setting is
 * stored as false.
 */
package com.miui.home.launcher.backup.settings;

import com.miui.home.launcher.Application;
import com.miui.launcher.utils.MiuiSettingsUtils;

public class BackupSettingsLockCells extends BackupSettingsBase.BackupSettingsBaseBoolean {
    public BackupSettingsLockCells() {
        super("miui_home_lock_screen_cells");
    }

    @Override
    public Boolean getSettingsValue() {
        return MiuiSettingsUtils.getBooleanFromSystem(Application.getInstance().getContentResolver(), mKey, false);
    }

    @Override
    public void putSettingsValue(Boolean value) {
        MiuiSettingsUtils.putBooleanToSystem(Application.getInstance().getContentResolver(), mKey, value);
    }
}
