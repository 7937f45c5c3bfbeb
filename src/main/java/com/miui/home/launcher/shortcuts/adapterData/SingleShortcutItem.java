/*
 * Adapter row that wraps a single shortcut menu item.
 */
package com.miui.home.launcher.shortcuts.adapterData;

import com.miui.home.launcher.shortcuts.ShortcutMenuItem;

public class SingleShortcutItem extends BaseShortcutItem {

    public SingleShortcutItem(ShortcutMenuItem item) {
        super();
        this.mItem = item;
    }

    private ShortcutMenuItem mItem;

    public ShortcutMenuItem getItem() {
        return this.mItem;
    }

    public int getType() {
        // This differs from the grouped row's 0 and the divider's 2, so an adapter can tell all
        // three apart.
        return 1;
    }
}
