/*
 * Implements the provider-info factory interface by delegating to
 * LauncherAppWidgetProviderInfo.fromProviderInfo, passing the context and the possibly null
 * AppWidgetProviderInfo through unchanged.
 */
package com.miui.home.launcher

import android.appwidget.AppWidgetProviderInfo
import android.content.Context

import com.miui.home.data.ILauncherAppWidgetProviderInfo
import com.miui.home.model.api.infofactory.ILauncherAppWidgetProviderInfoGenerator

class LauncherAppWidgetProviderInfoGenerator : ILauncherAppWidgetProviderInfoGenerator {
    override fun generateLauncherAppWidgetProviderInfo(context: Context, info: AppWidgetProviderInfo?): ILauncherAppWidgetProviderInfo {
        return LauncherAppWidgetProviderInfo.fromProviderInfo(context, info)
    }
}
