/*
 * Marker type for the placeholder views the controller builds when a widget isn't installed.
 */
package com.miui.miuiwidget.servicedelivery.appwidget;

public interface IPendingWidgetView extends IServiceDeliveryWidgetView {

}
