/*
 * Default methods expose an item's grid cell, span and screen id read from getItemInfo, each
 * falling back to zero when that is null.
 */
package com.miui.home.launcher;

import com.miui.home.model.api.ItemInfo;

import java.util.Optional;

public interface IItemInfo {
    default int getViewCellX() {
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

    default long getScreenId() {
        return Optional.ofNullable(getItemInfo()).map(i -> i.screenId).orElse(0L);
    }

    /**
     * Implementers override this; left as is, every getter above returns 0 and isInHotseat stays
     * false.
     */
    default ItemInfo getItemInfo() {
        return null;
    }

    default boolean isInHotseat() {
        return false;
    }
}
