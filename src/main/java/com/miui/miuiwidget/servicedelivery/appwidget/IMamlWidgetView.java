/*
 * Marker type for MAML widget views; it adds no members.
 */
package com.miui.miuiwidget.servicedelivery.appwidget;

public interface IMamlWidgetView extends IServiceDeliveryWidgetView {
}
