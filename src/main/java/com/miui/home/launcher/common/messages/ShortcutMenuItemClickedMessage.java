/*
 * Message that carries the shortcut menu item that was clicked, exposed as a public final field.
 */
package com.miui.home.launcher.common.messages;

import com.miui.home.launcher.shortcuts.ShortcutMenuItem;

public class ShortcutMenuItemClickedMessage {
    public final ShortcutMenuItem clickedItem;

    public ShortcutMenuItemClickedMessage(ShortcutMenuItem clickedItem) {
        this.clickedItem = clickedItem;
    }
}
