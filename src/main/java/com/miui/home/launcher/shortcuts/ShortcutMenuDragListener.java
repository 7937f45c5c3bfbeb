/*
 * Callback pair, each given the current DragObject, for drag events reported while a shortcut menu
 * shows.
 */
package com.miui.home.launcher.shortcuts;

import com.miui.home.launcher.DragObject;

public interface ShortcutMenuDragListener {
    void onDragOverThresholdWhenShortcutMenuShowing(DragObject d);
    void onSecondaryPointerDownWhenShortcutMenuShowing(DragObject d);
}
