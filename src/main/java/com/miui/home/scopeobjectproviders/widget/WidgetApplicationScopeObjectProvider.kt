/*
 * Creates one Widget when built and registers it through IWidget.setInstance, keeping only a
 * private reference.
 */
package com.miui.home.scopeobjectproviders.widget

import com.miui.home.common.architecture.ScopeObjectProvider
import com.miui.home.temp.Widget
import com.miui.home.widget.api.IWidget

class WidgetApplicationScopeObjectProvider : ScopeObjectProvider {
    private val widget: Widget

    init {
        widget = Widget()
        IWidget.setInstance(widget)
    }

}
