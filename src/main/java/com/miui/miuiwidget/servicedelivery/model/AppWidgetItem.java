/*
 * A widget item backed by an installed Android app widget. The constructor fixes its type to
 * Type.APP_WIDGET. WidgetItemUtils takes the class name of the provider in appWidgetProviderInfo
 * as the item's unique mark, so that field must be set before the mark is asked for.
 */
package com.miui.miuiwidget.servicedelivery.model;

import android.appwidget.AppWidgetProviderInfo;

public class AppWidgetItem extends WidgetItem {

    public AppWidgetProviderInfo appWidgetProviderInfo;

    public AppWidgetItem() {
        super(Type.APP_WIDGET);
    }

    private AppWidgetItem(int type) {
        super(type);
    }

    @Override
    public String toString() {
        return "AppWidgetItem{" +
                "appWidgetProviderInfo=" + appWidgetProviderInfo +
                ", id='" + id + '\'' +
                ", implUniqueCode='" + implUniqueCode + '\'' +
                ", lightPreviewUrl='" + lightPreviewUrl + '\'' +
                ", darkPreviewUrl='" + darkPreviewUrl + '\'' +
                ", widgetId=" + widgetId +
                ", type=" + type +
                '}';
    }
}
