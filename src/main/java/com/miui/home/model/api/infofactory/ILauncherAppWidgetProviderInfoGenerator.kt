/*
 * Declares how a launcher-side provider info is built from a context and a platform
 * AppWidgetProviderInfo, which may be null.
 */
package com.miui.home.model.api.infofactory

import android.appwidget.AppWidgetProviderInfo
import android.content.Context

import com.miui.home.data.ILauncherAppWidgetProviderInfo

interface ILauncherAppWidgetProviderInfoGenerator {
    fun generateLauncherAppWidgetProviderInfo(
        context: Context,
        info: AppWidgetProviderInfo?
    ): ILauncherAppWidgetProviderInfo
}
