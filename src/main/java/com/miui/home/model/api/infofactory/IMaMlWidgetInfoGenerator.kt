/*
 * Declares a generator that makes a MaMl widget info, taking no input.
 */
package com.miui.home.model.api.infofactory

import com.miui.home.data.IMaMlWidgetInfo

interface IMaMlWidgetInfoGenerator {
    fun generateMaMlWidgetInfo(): IMaMlWidgetInfo
}
