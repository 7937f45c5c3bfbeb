/*
 * This builds pending-add info from a widget. The argument is cast to LauncherAppWidgetInfo, so
 * any other ILauncherAppWidgetInfo implementation throws ClassCastException.
 */
package com.miui.home.launcher.widget

import com.miui.home.data.ILauncherAppWidgetInfo
import com.miui.home.data.IPendingAddWidgetInfo
import com.miui.home.launcher.LauncherAppWidgetInfo
import com.miui.home.model.api.infofactory.IPendingAddWidgetInfoGenerator

class PendingAddWidgetInfoGenerator : IPendingAddWidgetInfoGenerator {

    override fun generatePendingAddWidgetInfo(widget: ILauncherAppWidgetInfo): IPendingAddWidgetInfo {
        return PendingAddWidgetInfo.newInstance(widget as LauncherAppWidgetInfo)
    }
}
