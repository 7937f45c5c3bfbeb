/*
 * Decides whether a shortcut menu item is hidden for service-delivery widgets. It returns true
 * only for a ServiceDeliveryInfo, and only while the static isSupportServiceDelivery flag is
 * false.
 */
package com.miui.home.launcher.servicedeliver;

import com.miui.home.common.MiuiHomeLog;
import com.miui.home.launcher.shortcuts.SystemShortcutMenuItem;
import com.miui.home.model.api.ItemInfo;

public class ServiceDeliveryMenuUtils {
    public static boolean isSupportServiceDelivery = true;

    public static boolean isServiceDeliveryDowngrade(SystemShortcutMenuItem menuItem, ItemInfo itemInfo) {
        if (itemInfo instanceof ServiceDeliveryInfo) {
            // Logged for every ServiceDeliveryInfo, even when the menu item is kept.
            MiuiHomeLog.log("ServiceDeliveryMenuUtils", "ServiceDeliveryInfo downgrade skip menu ： " + menuItem.getShortTitle());
            return !isSupportServiceDelivery;
        }
        return false;
    }
}
