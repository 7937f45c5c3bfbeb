/*
 * Backs up and restores one boolean system setting under the key launcher_xiaoai_icon_status.
 * Reads and writes go through the app's content resolver, and a missing value reads as true.
 */
package com.miui.home.launcher.backup.settings;

import com.miui.home.launcher.Application;
import com.miui.launcher.utils.MiuiSettingsUtils;

public class BackupSettingsSHyperXiaoAi extends BackupSettingsBase.BackupSettingsBaseBoolean {
    public BackupSettingsSHyperXiaoAi() {
        super("launcher_xiaoai_icon_status");
    }

    /**
     * Uses the same key literal as the constructor, so both must change together.
     */
    @Override
    public Boolean getSettingsValue() {
        return MiuiSettingsUtils.getBooleanFromSystem(Application.getInstance().getContentResolver(),
                "launcher_xiaoai_icon_status", true);
    }

    @Override
    public void putSettingsValue(Boolean value) {
        MiuiSettingsUtils.putBooleanToSystem(Application.getInstance().getContentResolver(),
                "launcher_xiaoai_icon_status", value);
    }
}
