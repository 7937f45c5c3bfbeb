/*
 * Declares how a pending-add widget info is built from an existing launcher widget info.
 */
package com.miui.home.model.api.infofactory

import com.miui.home.data.ILauncherAppWidgetInfo
import com.miui.home.data.IPendingAddWidgetInfo

interface IPendingAddWidgetInfoGenerator {
    fun generatePendingAddWidgetInfo(componentKey: ILauncherAppWidgetInfo): IPendingAddWidgetInfo
}
