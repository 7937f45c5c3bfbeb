package com.miui.home.launcher;

/**
 * A widget view that lays itself out again when the cell or icon size changes.
 */
public interface WidgetSizeUpdater {
    void updateWidgetSize();

    void updateSizeOnIconSizeChanged();
}
