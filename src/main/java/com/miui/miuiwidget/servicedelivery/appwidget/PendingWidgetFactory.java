/*
 * Builds a placeholder view for any widget item that cannot be shown yet.
 */
package com.miui.miuiwidget.servicedelivery.appwidget;

import com.miui.miuiwidget.servicedelivery.model.WidgetItem;

public interface PendingWidgetFactory {

    IPendingWidgetView create(WidgetItem widgetItem);
}
