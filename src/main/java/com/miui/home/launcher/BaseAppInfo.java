package com.miui.home.launcher;

/**
 * An app entry that can be turned into a home-screen shortcut of its own.
 */
public interface BaseAppInfo {
    ShortcutInfo makeShortcut();
}
