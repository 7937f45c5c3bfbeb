/*
 * Describes a widget waiting to be placed. It copies spans, minimum spans, the target component
 * and the MIUI-widget flag from either a provider description or an existing widget item. Only the
 * widget-item factory copies widgetExtras; the provider factory leaves it null, and
 * getWidgetExtras then returns null.
 */
package com.miui.home.launcher.widget;

import android.os.Bundle;

import com.miui.home.data.IPendingAddWidgetInfo;
import com.miui.home.launcher.LauncherAppWidgetInfo;
import com.miui.home.launcher.LauncherAppWidgetProviderInfo;
import com.miui.home.launcher.PendingAddItemInfo;

public class PendingAddWidgetInfo extends PendingAddItemInfo implements IPendingAddWidgetInfo {
    public boolean isMiuiWidget;
    public Bundle widgetExtras;

    @Override
    public boolean isMiuiWidget() {
        return isMiuiWidget;
    }

    @Override
    public Bundle getWidgetExtras() {
        return widgetExtras;
    }

    public static PendingAddWidgetInfo newInstance(LauncherAppWidgetProviderInfo info) {
        PendingAddWidgetInfo widgetInfo = new PendingAddWidgetInfo();
        widgetInfo.spanX = info.spanX;
        widgetInfo.spanY = info.spanY;
        widgetInfo.minSpanX = info.minSpanX;
        widgetInfo.minSpanY = info.minSpanY;
        widgetInfo.componentName = info.getTargetComponent();
        widgetInfo.isMiuiWidget = info.isMIUIWidget;
        return widgetInfo;
    }

    /**
     * Unlike the provider factory, this also takes widgetExtras. The field is assigned, so both
     * objects refer to the same Bundle.
     */
    public static PendingAddWidgetInfo newInstance(LauncherAppWidgetInfo info) {
        PendingAddWidgetInfo widgetInfo = new PendingAddWidgetInfo();
        widgetInfo.spanX = info.spanX;
        widgetInfo.spanY = info.spanY;
        widgetInfo.minSpanX = info.minSpanX;
        widgetInfo.minSpanY = info.minSpanY;
        widgetInfo.componentName = info.getTargetComponent();
        widgetInfo.isMiuiWidget = info.isMIUIWidget;
        widgetInfo.widgetExtras = info.widgetExtras;
        return widgetInfo;
    }
}
