/*
 * Backs up and restores a gesture string. The value is read through the getSlideUpGesture helper,
 * which is not given the key, and it is written back as a system string under this class's key.
 */
package com.miui.home.launcher.backup.settings;

import com.miui.home.launcher.Application;
import com.miui.home.settings.LauncherGestureController;

public class BackupSettingsSlideUp extends BackupSettingsBase.BackupSettingsBaseString {
    public BackupSettingsSlideUp() {
        super("launcher_slideup_gesture");
    }

    @Override
    public String getSettingsValue() {
        return LauncherGestureController.getSlideUpGesture(Application.getInstance());
    }

    @Override
    public void putSettingsValue(String value) {
        LauncherGestureController.putSystemString(Application.getInstance(), mKey, value);
    }
}
