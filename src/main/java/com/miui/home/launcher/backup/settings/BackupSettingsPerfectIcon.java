/*
 * Backs up and restores one boolean system setting under the key key_miui_mod_icon_enable. Values
 * go through the app's content resolver, and an unset value reads as true.
 */
package com.miui.home.launcher.backup.settings;

import com.miui.home.launcher.Application;
import com.miui.launcher.utils.MiuiSettingsUtils;

public class BackupSettingsPerfectIcon extends BackupSettingsBase.BackupSettingsBaseBoolean {
    public BackupSettingsPerfectIcon() {
        super("key_miui_mod_icon_enable");
    }

    /**
     * Package-private, unlike the sibling classes; the key must match the one given to the
     * superclass.
     */
    @Override
    Boolean getSettingsValue() {
        return MiuiSettingsUtils.getBooleanFromSystem(Application.getInstance().getContentResolver(),
                "key_miui_mod_icon_enable", true);
    }

    @Override
    void putSettingsValue(Boolean value) {
        MiuiSettingsUtils.putBooleanToSystem(Application.getInstance().getContentResolver(),
                "key_miui_mod_icon_enable", value);
    }
}
