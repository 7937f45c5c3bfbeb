/*
 * Supplies MaMl widget info to the model layer, building a new empty MaMlWidgetInfo on every call.
 */
package com.miui.home.launcher.maml

import com.miui.home.data.IMaMlWidgetInfo
import com.miui.home.model.api.infofactory.IMaMlWidgetInfoGenerator

class MaMlWidgetInfoGenerator : IMaMlWidgetInfoGenerator {

    override fun generateMaMlWidgetInfo(): IMaMlWidgetInfo {
        return MaMlWidgetInfo()
    }

}
