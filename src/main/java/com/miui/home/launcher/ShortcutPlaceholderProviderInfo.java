package com.miui.home.launcher;

import android.content.Context;

/**
 * A picker entry that adds a ready-made shortcut (a toggle, or an app entry of the given add type)
 * instead of asking a provider activity for one.
 */
public class ShortcutPlaceholderProviderInfo extends ShortcutInfo {
    public final int addType;

    public ShortcutPlaceholderProviderInfo(int addType) {
        this.addType = addType;
    }

    public CharSequence getTitle(Context context) {
        CharSequence title = getTitle();
        return title != null ? title : "";
    }
}
