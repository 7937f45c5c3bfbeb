/*
 * Creates app widget views from items and reports whether setup has finished.
 */
package com.miui.miuiwidget.servicedelivery.appwidget;

import com.miui.miuiwidget.servicedelivery.model.AppWidgetItem;

public interface AppWidgetFactory {
    IAppWidgetView create(AppWidgetItem item);

    Boolean isInitialized();
}
