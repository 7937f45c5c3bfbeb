/*
 * Adapter row drawn as a dashed divider, with view type 2.
 */
package com.miui.home.launcher.shortcuts.adapterData;

public class DashedDividerItem extends BaseShortcutItem {
    public int getType() {
        return 2;
    }
}
