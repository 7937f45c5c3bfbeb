package com.miui.home.dragdrop;

/**
 * Drag events that arrive while the shortcut menu is open, so the menu can be dismissed or handed
 * off.
 */
public interface ShortcutMenuDragListener {
    /**
     * When shortcut menu showing then drag over threshold.
     */
    void onDragOverThresholdWhenShortcutMenuShowing(IDragObject dragObject);
    /**
     * When shortcut menu showing then second pointer down.
     */
    void onSecondaryPointerDownWhenShortcutMenuShowing(IDragObject dragObject);
}
