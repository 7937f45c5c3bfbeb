/*
 * Callback with one no-argument method for showing the first tip menu.
 */
package com.miui.home.launcher;

public interface PairShortcutIconCallback {
    void showFirstTipMenuCallback();
}
