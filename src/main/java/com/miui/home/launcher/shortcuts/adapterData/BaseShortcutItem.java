/*
 * Root type for shortcut menu adapter rows, each reporting a view type.
 */
package com.miui.home.launcher.shortcuts.adapterData;

public abstract class BaseShortcutItem {
    public abstract int getType();
}
