/*
 * Callback with no arguments, invoked to report that a view's size changed.
 */
package com.miui.miuiwidget.servicedelivery.view;

public interface ViewSizeChangeListener {
    void onViewSizeChange();
}
