/*
 * Holds one item's subtitle and value, an optional dark value, and LocalConfig entries keyed by
 * string.
 */
package com.miui.maml.widget.edit

class ItemConfig(
    val subtitle: String,
    val value: String,
    val valueDark: String?,
    val contentDescription: String?,
    val titleMap: Map<String, LocalConfig>? = null
)
