/*
 * Pairs a resource's data with its xy position, resource path, and light and optional dark preview
 * paths.
 */
package com.miui.maml.widget.edit

import android.util.Pair

import androidx.annotation.Keep

@Keep
data class MamlWidget(
    val info: MamlResource,
    val xy: Pair<Int, Int>,
    val resPath: String,
    val previewPath: String, val darkPreviewPath: String?,
    val editable: Boolean = true,
    val customEditLink: String? = null
)
