/*
 * Applies one deep-shortcut change to the callbacks: an update when both the updated shortcut and
 * its compat info are present, or else a removal when a removed shortcut is given.
 */
package com.miui.home.model.api.modeltask;

import com.miui.home.data.IShortcutInfo;
import com.miui.home.model.api.Callbacks;
import com.miui.launcher.common.ShortcutInfoCompat;

public class ShortcutChangeTask implements Runnable {
    private final IShortcutInfo mUpdatedShortcut;
    private final IShortcutInfo mRemovedShortcut;
    private final ShortcutInfoCompat mInfoCompat;
    private final Callbacks mCallback;

    public ShortcutChangeTask(IShortcutInfo updatedShortcut, IShortcutInfo removedShortcut,
                              ShortcutInfoCompat infoCompat, Callbacks mCallback) {
        mUpdatedShortcut = updatedShortcut;
        mRemovedShortcut = removedShortcut;
        mInfoCompat = infoCompat;
        this.mCallback = mCallback;
    }


    @Override
    public void run() {
        // A null callback makes the task do nothing.
        if (mCallback == null) {
            return;
        }

        // The update wins when both shortcuts are set. If the updated shortcut is set but
        // infoCompat is null, control falls through to removal. With neither shortcut set, nothing
        // happens.
        if (mUpdatedShortcut != null && mInfoCompat != null) {
            // shortcut update
            mCallback.updateDeepShortcut(mInfoCompat);
        } else if (mRemovedShortcut != null) {
            // shortcut remove
            mCallback.removeDeepShortcut(mRemovedShortcut);
        }
    }
}
