package com.miui.home.widget.api

import android.content.Context
import android.os.Bundle
import com.miui.home.data.IPendingAddWidgetInfo

/**
 * What other modules need from the widget module, reached through the one registered instance.
 */
interface IWidget {
    /** The size options a new widget is bound with. */
    fun getDefaultOptionsForWidget(context: Context, iInfo: IPendingAddWidgetInfo): Bundle

    companion object {
        private lateinit var sInstance: IWidget

        fun setInstance(widget: IWidget) {
            sInstance = widget
        }

        fun getInstance(): IWidget = sInstance
    }
}
