/*
 * Callbacks for dock drop animations: drag-layer dim changes, the ends of the split-window and
 * small-window target animations with the dropped item and its bounds, and split-window hiding.
 */
package com.miui.home.launcher.dock

import android.view.View
import com.miui.home.model.api.ItemInfo

interface OnDockDropAnimationListener {
    fun onDockDragLayerDimAmountChanged(dimAmount: Float)

    fun onDockDropSplitWindowTargetAnimationFinished(itemInfo: ItemInfo, targetState: Int)

    fun onDockDropSmallWindowTargetAnimationFinished(
        target: View, itemInfo: ItemInfo, fromDockAppear: Boolean,
        left: Int, top: Int, right: Int, bottom: Int
    )

    fun onDockTargetSplitWindowHide()

}
