/*
 * Single no-argument callback for grid configuration change notices.
 */
package com.miui.home.common.gridconfig;

public interface OnGridConfigChangeListener {
    void onGridConfigChanged();
}
