/*
 * Exposes the platform AppWidgetProviderInfo behind a launcher item.
 */
package com.miui.home.data;

import android.appwidget.AppWidgetProviderInfo;

public interface ILauncherAppWidgetProviderInfo extends IItemInfo {
    AppWidgetProviderInfo getProviderInfo ();
}
