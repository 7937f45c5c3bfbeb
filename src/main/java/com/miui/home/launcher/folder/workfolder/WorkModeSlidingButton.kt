package com.miui.home.launcher.folder.workfolder

import android.content.Context
import android.util.AttributeSet
import miuix.slidingwidget.widget.SlidingButton

class WorkModeSlidingButton : SlidingButton {

    var checkedEnabled = true

    /**
     * Only a real change of state while checking is enabled refreshes the drawable state and
     * reaches the superclass, so setting the same value again, or any value while locked, does nothing.
     */
    override fun setChecked(checked: Boolean) {
        if (checkedEnabled && checked != isChecked) {
            refreshDrawableState()
            super.setChecked(checked)
        }
    }

    constructor(context: Context?, attributeSet: AttributeSet?) : super(context, attributeSet)

}
