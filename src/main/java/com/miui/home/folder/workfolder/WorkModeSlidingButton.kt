package com.miui.home.folder.workfolder

import android.content.Context
import android.util.AttributeSet

import miuix.slidingwidget.widget.SlidingButton

class WorkModeSlidingButton(context: Context?, atr: AttributeSet?) : SlidingButton(context, atr) {
    // When false, calls to setChecked are ignored and the checked state stays as it is.
    var checkedEnabled: Boolean = true

    /**
     * Ignored calls leave the switch in its current position, so the visible state can differ from
     * what the caller requested.
     */
    override fun setChecked(checked: Boolean) {
        if (checkedEnabled) {
            super.setChecked(checked)
        }
    }
}
