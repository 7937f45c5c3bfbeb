/*
 * Holds one platform ShortcutInfo and passes each query straight to it, so callers read a
 * shortcut's package, id, labels, activity, user, extras and enabled state through this type.
 * Nothing is cached or checked here.
 */
package com.miui.launcher.common;

import android.content.ComponentName;
import android.content.pm.ShortcutInfo;
import android.os.PersistableBundle;
import android.os.UserHandle;

/** Wraps an app-published (deep) shortcut. */
public class ShortcutInfoCompat {
    private final ShortcutInfo mShortcutInfo;

    /**
     * The shortcut must not be null, because every getter except getShortcutInfo, and toString
     * too, dereferences it.
     */
    public ShortcutInfoCompat(ShortcutInfo shortcutInfo) {
        mShortcutInfo = shortcutInfo;
    }

    public ShortcutInfo getShortcutInfo() {
        return mShortcutInfo;
    }

    public String getPackage() {
        return mShortcutInfo.getPackage();
    }

    public String getId() {
        return mShortcutInfo.getId();
    }

    public CharSequence getShortLabel() {
        return mShortcutInfo.getShortLabel();
    }

    public CharSequence getLongLabel() {
        return mShortcutInfo.getLongLabel();
    }

    public ComponentName getActivity() {
        return mShortcutInfo.getActivity();
    }

    public UserHandle getUserHandle() {
        return mShortcutInfo.getUserHandle();
    }

    public PersistableBundle getExtras() {
        return mShortcutInfo.getExtras();
    }

    public boolean isEnabled() {
        return mShortcutInfo.isEnabled();
    }

    @Override
    public String toString() {
        return mShortcutInfo.toString();
    }
}
