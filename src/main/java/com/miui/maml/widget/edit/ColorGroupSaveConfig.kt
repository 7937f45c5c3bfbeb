/*
 * Data record pairing a name and an index with a map of selected colors.
 */
package com.miui.maml.widget.edit

import androidx.annotation.Keep

@Keep
data class ColorGroupSaveConfig(
    val name: String,
    val selectColors: Map<String, String>,
    val index: Int
)
