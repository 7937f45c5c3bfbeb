/*
 * Gives access to a layered adaptive icon drawable and a way to redraw it.
 */
package com.miui.home.launcher.graphics.drawable;

public interface LayerAdaptiveIconDrawableContainer {
    LayerAdaptiveIconDrawable getLayerAdaptiveIconDrawable();
    void invalidateLayerAdaptiveIconDrawable();
}
