/*
 * Runnable that passes one deep-shortcut change to a launcher callbacks target: an update when the
 * updated shortcut and its compat info are both present, otherwise a removal; with no target,
 * nothing happens.
 */
package com.miui.home.launcher;

import com.miui.launcher.common.ShortcutInfoCompat;

public class ShortcutChangeTask implements Runnable {
    private final ShortcutInfo mInfo;
    private final ShortcutInfoCompat mInfoCompat;
    private final LauncherModel.Callbacks mTarget;
    private final ShortcutInfo mUpdated;

    public ShortcutChangeTask(ShortcutInfo updatedShortcut, ShortcutInfo removedShortcut, ShortcutInfoCompat shortcutInfoCompat, LauncherModel.Callbacks callbacks) {
        this.mUpdated = updatedShortcut;
        this.mInfo = removedShortcut;
        this.mInfoCompat = shortcutInfoCompat;
        this.mTarget = callbacks;
    }

    public void run() {
        if (this.mTarget != null) {
            ShortcutInfo shortcutInfo = this.mUpdated;
            // The updated shortcut is only null-checked, never passed on; if it or the compat info
            // is null, removal is tried instead.
            if (shortcutInfo != null && this.mInfoCompat != null) {
                this.mTarget.updateDeepShortcut(this.mInfoCompat);
            } else if (this.mInfo != null) {
                this.mTarget.removeDeepShortcut(this.mInfo);
            }
        }
    }
}
