/*
 * Implements the widget-info factory interface by wrapping the given app widget id in a new
 * LauncherAppWidgetInfo.
 */
package com.miui.home.launcher

import com.miui.home.data.ILauncherAppWidgetInfo
import com.miui.home.model.api.infofactory.ILauncherAppWidgetInfoGenerator

class LauncherAppWidgetInfoGenerator : ILauncherAppWidgetInfoGenerator {
    override fun generateLauncherAppWidgetInfo(appWidgetId: Int): ILauncherAppWidgetInfo {
        return LauncherAppWidgetInfo(appWidgetId)
    }
}
