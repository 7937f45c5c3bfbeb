/*
 * Holds intent-style fields: nullable action, packageName, className and uri, integer flags, and
 * three nullable string lists named returnValue, valueType and defaultValue.
 */
package com.miui.maml.widget.edit

class IntentConfig(
    name: String,
    displayTitle: String?,
    titleMap: Map<String, String>? = null,
    val action: String?,
    val packageName: String?,
    val className: String?,
    val uri: String?,
    val flags: Int,
    val returnValue: List<String>?,
    val valueType: List<String>?,
    val defaultValue: List<String>?
) : BaseConfig(name, displayTitle, titleMap)
