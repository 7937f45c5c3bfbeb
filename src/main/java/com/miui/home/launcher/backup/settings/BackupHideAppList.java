/*
 * Backs up and restores a secure-settings string under its key, using the application's content
 * resolver for both the read and the write. Restore never skips this setting, because a missing
 * backup entry is turned into an empty string before it is written.
 */
package com.miui.home.launcher.backup.settings;

import android.provider.Settings;
import android.util.Log;

import com.miui.home.launcher.Application;

public class BackupHideAppList extends BackupSettingsBase.BackupSettingsBaseString {
    public BackupHideAppList() {
        super("miui_home_hide_app_list");
    }

    @Override
    String getSettingsValue() {
        return Settings.Secure.getString(Application.getInstance().getContentResolver(), mKey);
    }

    @Override
    void putSettingsValue(String value) {
        Log.d("Launcher.Backup", " restore HideAppLists = " + value);
        Settings.Secure.putString(Application.getInstance().getContentResolver(), mKey, value);
    }

    @Override
    public String getBackupValue() {
        String value = super.getBackupValue();
        if (value == null) {
            Log.d("Launcher.Backup", " restore HideAppLists with empty");
            // The base returns null when the backup has no entry, and that null would make restore
            // skip; the empty string forces the setting to be written instead.
            value = "";
        }
        return value;
    }
}
