/*
 * Contract for views that can remove an icon view. By default, install updates are not handled
 * (false) and item info updates are ignored.
 */
package com.miui.home.launcher;

import android.view.View;

import com.miui.home.model.api.ItemInfo;

public interface IconContainer {
    void removeIcon(View icon);

    default boolean updateIconWhenInstall(ItemInfo preview, ItemInfo newComponent) {
        return false;
    }

    default void updateItemInfo(ItemInfo oriItemInfo, ItemInfo updateInfo) {
    }

}
