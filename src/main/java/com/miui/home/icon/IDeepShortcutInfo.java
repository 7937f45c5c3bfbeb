/*
 * Exposes a key and an id for a deep shortcut item.
 */
package com.miui.home.icon;

public interface IDeepShortcutInfo {

    String getDeepShortcutKey();

    String getDeepShortcutId();
}
