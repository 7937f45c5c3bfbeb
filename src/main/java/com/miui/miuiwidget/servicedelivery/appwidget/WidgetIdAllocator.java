/*
 * Chooses an id path by item type. App widget items take the host-based branch and every other
 * type takes the MAML branch, but both branches give the same fixed result, so the returned id
 * can't tell the branches apart.
 */
package com.miui.miuiwidget.servicedelivery.appwidget;

import android.appwidget.AppWidgetHost;

import com.miui.miuiwidget.servicedelivery.bean.ItemInfoType;
import com.miui.miuiwidget.servicedelivery.model.WidgetItem;

public class WidgetIdAllocator {

    public int alloc(WidgetItem item, AppWidgetHost host) {
        return item.type == ItemInfoType.APP_WIDGET
                ? allocWidgetId(item, host)
                : allocMamlId(item);
    }

    // 目前不分配，始终返回 0
    private int allocWidgetId(WidgetItem item, AppWidgetHost host) {
        return 0;
    }

    // 目前不分配，始终返回 0
    private int allocMamlId(WidgetItem item) {
        return 0;
    }
}
