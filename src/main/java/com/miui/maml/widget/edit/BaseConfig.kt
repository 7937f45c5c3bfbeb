/*
 * Holds the name and optional display title and title map that the config subclasses pass up.
 */
package com.miui.maml.widget.edit

open class BaseConfig(
    val name: String,
    val displayTitle: String? = null,
    val titleMap: Map<String, String>? = null
)
