/*
 * Holds one widget resource's descriptive data: identity, version, type tag, plain and per-key
 * mapped texts, edit and theme flags, and an optional bound app, action and permission.
 */
package com.miui.maml.widget.edit

import androidx.annotation.Keep

/**
 * Only editable, isCustomEdit and autoTheme have defaults, so callers skipping them must name the
 * later arguments.
 */
@Keep
data class MamlResource(
    val id: String,
    val versionCode: Int,
    val typeTag: String,
    val title: String,
    val desc: String?,
    val titleMap: Map<String, String>?,
    val descMap: Map<String, String>?,
    val authorMap: Map<String, String>?,
    val designerMap: Map<String, String>?,
    val editable: Boolean = true,
    val isCustomEdit: Boolean = false,
    val widgetCategory: String?,
    val autoTheme: Boolean = false,
    val bindApp: String?,
    val bindAction: String?,
    val bindAppPermission: String?
)
