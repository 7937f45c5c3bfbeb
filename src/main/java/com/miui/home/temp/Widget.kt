/*
 * Implements the widget API by handing the context and pending widget info straight to
 * WidgetHostViewLoader, which builds the default options bundle returned.
 */
package com.miui.home.temp

import android.content.Context
import android.os.Bundle
import com.miui.home.data.IPendingAddWidgetInfo
import com.miui.home.launcher.widget.WidgetHostViewLoader
import com.miui.home.widget.api.IWidget

class Widget : IWidget {
    override fun getDefaultOptionsForWidget(context: Context, iInfo: IPendingAddWidgetInfo): Bundle {
        return WidgetHostViewLoader.getDefaultOptionsForWidget(context, iInfo)
    }
}
