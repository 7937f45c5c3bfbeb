package com.miui.home.launcher.dock

import android.graphics.Region

/**
 * A view able to customize it's own touchable region.
 */
interface CustomizedTouchableRegion {
    /**
     * Update the [region] to this view's touchable region.
     *
     * @return true if region has been changed and false other wise (use the bounds of view instead)
     */
    fun computeTouchableRegion(region: Region): Boolean
}
