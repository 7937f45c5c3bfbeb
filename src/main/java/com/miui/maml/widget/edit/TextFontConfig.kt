/*
 * Extends BaseConfig with a fonts list of string pairs, passing name, value and attributes up.
 */
package com.miui.maml.widget.edit

import android.util.Pair

class TextFontConfig(
    name: String,
    value: String?,
    attributes: Map<String, String>?,
    val fonts: List<Pair<String, String>>) : BaseConfig(name, value, attributes)
