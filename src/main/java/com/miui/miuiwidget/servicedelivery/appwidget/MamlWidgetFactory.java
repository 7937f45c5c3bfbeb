/*
 * Builds a MAML widget view from its item description.
 */
package com.miui.miuiwidget.servicedelivery.appwidget;

import com.miui.miuiwidget.servicedelivery.model.MamlWidgetItem;

public interface MamlWidgetFactory {
    IMamlWidgetView create(MamlWidgetItem item);
}
