/*
 * Adds no members to IItemInfo; it only marks an item's type.
 */
package com.miui.home.data;

public interface IMarketAutoInstallShortcutInfo extends IItemInfo {
}
