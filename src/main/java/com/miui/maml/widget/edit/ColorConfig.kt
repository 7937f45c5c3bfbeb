/*
 * Adds a list of string values to the shared name and title fields.
 */
package com.miui.maml.widget.edit

class ColorConfig(
    name: String,
    displayTitle: String?,
    titleMap: Map<String, String>? = null,
    val values: List<String>
) : BaseConfig(name, displayTitle, titleMap)
