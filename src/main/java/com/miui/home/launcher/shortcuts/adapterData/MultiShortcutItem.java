/*
 * Adapter row that groups several shortcut menu items into one entry, with view type 0.
 */
package com.miui.home.launcher.shortcuts.adapterData;

import com.miui.home.launcher.shortcuts.ShortcutMenuItem;

import java.util.List;

public class MultiShortcutItem extends BaseShortcutItem {

    public MultiShortcutItem(List<ShortcutMenuItem> items) {
        super();
        // Keeps the caller's list reference, so later changes to that list show through getItems.
        this.mItems = items;
    }

    private List<ShortcutMenuItem> mItems;

    public List<ShortcutMenuItem> getItems() {
        return this.mItems;
    }

    public int getType() {
        return 0;
    }
}
