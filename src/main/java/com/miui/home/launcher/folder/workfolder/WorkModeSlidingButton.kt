package com.miui.home.launcher.folder.workfolder

import android.content.Context
import android.util.AttributeSet
import miuix.slidingwidget.widget.SlidingButton

class WorkModeSlidingButton : SlidingButton {

    var checkedEnabled = true

    /**
     * Only a real change of state refreshes the drawable state and reaches the superclass, so
     * setting the same value again does nothing.
     */
    override fun setChecked(checked: Boolean) {
        if (checked != isChecked) {
            refreshDrawableState()
            super.setChecked(checked)
        }
    }

    constructor(context: Context?, attributeSet: AttributeSet?) : super(context, attributeSet)

}
