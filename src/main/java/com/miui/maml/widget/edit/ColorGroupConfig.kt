/*
 * Groups several ColorConfig entries under one name, together with an integer uiType.
 */
package com.miui.maml.widget.edit

class ColorGroupConfig(
    name: String,
    displayTitle: String?,
    titleMap: Map<String, String>? = null,
    val uiType: Int,
    val colors: List<ColorConfig>
) : BaseConfig(name, displayTitle, titleMap)
