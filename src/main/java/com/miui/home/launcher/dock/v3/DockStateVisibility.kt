package com.miui.home.launcher.dock.v3

import com.miui.home.launcher.common.Utilities
import com.miui.home.launcher.dock.DockGuideUtils
import com.miui.home.launcher.dock.ScreenSizeForWindowDock
import com.miui.home.launcher.dock.v3.view.DockLayer
import com.miui.home.launcher.dock.v3.view.DockState

/**
 * A dock state shows on [layer] when it sits on that layer (layers compare by kind only) and is
 * not fully transparent.
 */
fun DockState.isVisibleFor(layer: DockLayer): Boolean =
    dockLayer == layer && alpha > 0f

/**
 * More than half of the dock is on screen: it has moved down less than half of the way to its
 * hidden position.
 */
fun DockState.halfVisible(): Boolean =
    translationY < Utilities.getDockAppearancePosition() / 2f

/**
 * Shows the dock guide, or the multiple-window guide, when one is due, above the middle of the
 * dock.
 */
fun showDockGuideIfNeed() {
    DockGuideUtils.showDockGuideOrMultipleGuide(
        ScreenSizeForWindowDock.getScreenWidth() / 2,
        ScreenSizeForWindowDock.getScreenHeight() - Utilities.getDockAppearancePosition()
    )
}
