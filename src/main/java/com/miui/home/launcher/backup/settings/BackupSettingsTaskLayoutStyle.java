/*
 * Backs up and restores an integer layout style through RecentsAndFSGestureUtils, using the
 * application's base context. The key only names the backup entry, and a missing entry restores 0.
 */
package com.miui.home.launcher.backup.settings;

import com.miui.home.launcher.Application;
import com.miui.home.launcher.RecentsAndFSGestureUtils;

public class BackupSettingsTaskLayoutStyle extends BackupSettingsBase.BackupSettingsBaseInteger {
    public BackupSettingsTaskLayoutStyle() {
        super("task_stack_view_layout_style");
    }

    @Override
    public Integer getSettingsValue() {
        return RecentsAndFSGestureUtils.getTaskStackViewLayoutStyle(Application.getInstance().getBaseContext());
    }

    @Override
    public void putSettingsValue(Integer value) {
        RecentsAndFSGestureUtils.setTaskStackViewLayoutStyle(Application.getInstance().getBaseContext(), value);
    }
}
