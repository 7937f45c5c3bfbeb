/*
 * Backs up and restores a boolean system setting through MiuiSettingsUtils, using the same key for
 * the live setting and the backup entry. The read passes true as its default, so an unset setting
 * is backed up as true.
 */
package com.miui.home.launcher.backup.settings;

import com.miui.home.launcher.Application;
import com.miui.launcher.utils.MiuiSettingsUtils;

public class BackupSettingsAutoFill extends BackupSettingsBase.BackupSettingsBaseBoolean {
    public BackupSettingsAutoFill() {
        super("miui_home_enable_auto_fill_empty_cells");
    }

    @Override
    public Boolean getSettingsValue() {
        return MiuiSettingsUtils.getBooleanFromSystem(Application.getInstance().getContentResolver(), mKey, true);
    }

    @Override
    public void putSettingsValue(Boolean value) {
        MiuiSettingsUtils.putBooleanToSystem(Application.getInstance().getContentResolver(), mKey, value);
    }
}
