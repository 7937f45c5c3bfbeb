/*
 * Lets a view report its grid cell, span, screen and hotseat state. The default getItemInfo
 * returns null, so unless it is overridden every getter falls back to 0 (0L for the screen) and
 * isInHotseat to false.
 */
package com.miui.home.model.api;

import java.util.Optional;

public interface IViewItemInfo {
    default ItemInfo getItemInfo() {
        return null;
    }

    default int getViewCellX() {
        // For example, an ItemInfo with cellX 3 gives 3, while a null ItemInfo gives 0 through
        // orElse. A result of 0 therefore cannot tell column zero apart from no item.
        return Optional.ofNullable(getItemInfo()).map(i -> i.cellX).orElse(0);
    }

    default int getViewCellY() {
        return Optional.ofNullable(getItemInfo()).map(i -> i.cellY).orElse(0);
    }

    default int getViewSpanX() {
        return Optional.ofNullable(getItemInfo()).map(i -> i.spanX).orElse(0);
    }

    default int getViewSpanY() {
        return Optional.ofNullable(getItemInfo()).map(i -> i.spanY).orElse(0);
    }

    default boolean isInHotseat() {
        return false;
    }

    default long getScreenId() {
        return Optional.ofNullable(getItemInfo()).map(i -> i.screenId).orElse(0L);
    }
}
