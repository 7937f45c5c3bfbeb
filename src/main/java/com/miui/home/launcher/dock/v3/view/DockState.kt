/*
 * Holds a dock target of translation, alpha, scale, layer and a free tag. The defaults give an
 * unmoved, opaque, unscaled dock below the launcher with delay -1. Every property is open, so
 * subclasses may override it.
 */
package com.miui.home.launcher.dock.v3.view

open class DockState(
    translationX: Float = 0F, translationY: Float = 0F, alpha: Float = 1F, scale: Float = 1F,
    dockLayer: DockLayer = DockLayer.BelowLauncher(), tag: Any? = null
) {
    open val translationX: Float = translationX
    open val translationY: Float = translationY
    open val alpha: Float = alpha
    open val scale: Float = scale
    open val dockLayer: DockLayer = dockLayer
    open val tag: Any? = tag
}
