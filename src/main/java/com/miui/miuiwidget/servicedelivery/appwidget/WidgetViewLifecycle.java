/*
 * Empty base interface that delivered widget views inherit through their shared parent.
 */
package com.miui.miuiwidget.servicedelivery.appwidget;

public interface WidgetViewLifecycle {
}
