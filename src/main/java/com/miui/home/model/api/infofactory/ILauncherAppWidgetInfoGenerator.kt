package com.miui.home.model.api.infofactory

import com.miui.home.data.ILauncherAppWidgetInfo

interface ILauncherAppWidgetInfoGenerator {
    /**
     * Generate a launcher appwidget item info based on the parameters
     * @param widgetSize the size of appwidget
     */
    fun generateLauncherAppWidgetInfo(widgetSize: Int): ILauncherAppWidgetInfo
}
