/*
 * Collects view settings in mutable fields, then create builds a MamlView from context, path, type
 * and those settings.
 */
package com.miui.maml.widget.edit

import android.content.Context

import com.miui.maml.component.MamlView

class MamlViewBuilder(val context: Context, val path: String, val type: String? = null) {
    var innerPath: String? = null
    var mode: Int = 1
    var autoRemoveCache = false
    var resetVar = false
    /**
     * Reads the fields at call time, so set them before calling.
     */
    fun create(): MamlView {
        return MamlView(context, path, innerPath, mode, autoRemoveCache, type)
    }
}
