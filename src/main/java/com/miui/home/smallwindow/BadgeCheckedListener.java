/*
 * Callback reporting that an item was checked or unchecked, with the new state.
 */
package com.miui.home.smallwindow;

public interface BadgeCheckedListener {
    void onAppChecked(ItemInfo itemInfo, boolean selected);
}
