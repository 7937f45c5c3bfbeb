/*
 * Marker type for app widget views; it adds no members.
 */
package com.miui.miuiwidget.servicedelivery.appwidget;

public interface IAppWidgetView extends IServiceDeliveryWidgetView {
}
