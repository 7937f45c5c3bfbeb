/*
 * Backs up and restores a boolean MiuiSettings.System value under its own key. The read passes
 * true as its default, so an unset setting is backed up as true and is not skipped.
 */
package com.miui.home.launcher.backup.settings;

import android.provider.MiuiSettings;

import com.miui.home.launcher.Application;

public class BackupSettingsAssistant extends BackupSettingsBase.BackupSettingsBaseBoolean {
    public BackupSettingsAssistant() {
        super("open_personal_assistant");
    }

    @Override
    public Boolean getSettingsValue() {
        return MiuiSettings.System.getBoolean(Application.getInstance().getContentResolver(), mKey, true);
    }

    @Override
    public void putSettingsValue(Boolean value) {
        MiuiSettings.System.putBoolean(Application.getInstance().getContentResolver(), mKey, value);
    }
}
