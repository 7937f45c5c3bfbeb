/*
 * Backs up and restores an integer system setting through MiuiSettingsUtils. The read passes 0 as
 * its default, and the integer base also restores 0 when the backup lacks the key, so restore
 * always writes a value.
 */
package com.miui.home.launcher.backup.settings;

import com.miui.home.launcher.Application;
import com.miui.launcher.utils.MiuiSettingsUtils;

public class BackupSettingsMonochromeColor extends BackupSettingsBase.BackupSettingsBaseInteger {
    public BackupSettingsMonochromeColor() {
        super("key_monochrome_color");
    }

    @Override
    Integer getSettingsValue() {
        return MiuiSettingsUtils.getIntFromSystem(Application.getInstance().getContentResolver(), mKey, 0);
    }

    @Override
    void putSettingsValue(Integer value) {
        MiuiSettingsUtils.putIntToSystem(Application.getInstance().getContentResolver(), mKey, value);
    }
}
