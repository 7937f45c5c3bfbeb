/*
 * Holds an image choice with values, an optional subtitleList, integer width and height, and a
 * uiType.
 */
package com.miui.maml.widget.edit

class ImageSelectConfig(
    name: String,
    displayTitle: String?,
    titleMap: Map<String, String>? = null,
    val values: List<String>,
    val subtitleList: List<String>?,
    val width: Int,
    val height: Int,
    val uiType: Int
) : BaseConfig(name, displayTitle, titleMap)
