/*
 * Derives a string that identifies a widget item, chosen by its concrete class: the provider class
 * name for app widgets and the product id for MAML widgets.
 */
package com.miui.miuiwidget.servicedelivery.model;

import android.util.Log;

public class WidgetItemUtils {

    private static final String TAG = "WidgetItemUtils";

    private WidgetItemUtils() {
    }

    public static String widgetUniqueMark(WidgetItem widgetItem) {
        if (widgetItem == null) {
            return "";
        }
        // An AppWidgetItem must have its provider info and that info's provider set, or this line
        // throws.
        if (widgetItem instanceof AppWidgetItem) {
            return ((AppWidgetItem) widgetItem).appWidgetProviderInfo.provider.getClassName();
        } else if (widgetItem instanceof MamlWidgetItem) {
            return ((MamlWidgetItem) widgetItem).productId;
        }
        // Any other subclass is logged and gets "", the same result as a null item.
        Log.e(TAG, "cannot get widget unique mark, widgetItem class: " + widgetItem.getClass().getName());
        return "";
    }

}
