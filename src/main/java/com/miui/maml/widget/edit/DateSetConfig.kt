/*
 * Adds a Long default value, an optional repeatName and a mutable repeat integer that starts at 0.
 */
package com.miui.maml.widget.edit

class DateSetConfig(
    name: String,
    displayTitle: String?,
    titleMap: Map<String, String>? = null,
    val defaultValue: Long,
    val repeatName: String? = null,
    var repeat: Int = 0
) : BaseConfig(name, displayTitle, titleMap)
