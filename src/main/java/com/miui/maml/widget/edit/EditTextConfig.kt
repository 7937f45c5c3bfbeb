/*
 * Holds a text setting with a value list, an editable flag, and minLength and maxLength values
 * that are both 0 unless given.
 */
package com.miui.maml.widget.edit

class EditTextConfig(
    name: String,
    displayTitle: String?,
    titleMap: Map<String, String>? = null,
    val valueList: List<String>,
    val editable: Boolean,
    val minLength: Int = 0,
    val maxLength: Int = 0
) : BaseConfig(name, displayTitle, titleMap)
