/*
 * Backs up and restores a boolean system setting through MiuiSettingsUtils, under a single key for
 * both the setting and the backup entry. The read passes false as its default, so an unset value
 * is backed up as false.
 */
package com.miui.home.launcher.backup.settings;

import com.miui.home.launcher.Application;
import com.miui.launcher.utils.MiuiSettingsUtils;

public class BackupSettingsDoubleTapLock extends BackupSettingsBase.BackupSettingsBaseBoolean {
    public BackupSettingsDoubleTapLock() {
        super("lock_screen_mode");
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
