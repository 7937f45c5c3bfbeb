/*
 * Callback with one no-argument method for device profile changes.
 */
package com.miui.home.launcher;

public interface OnDeviceProfileChangeListener {
    void onDeviceProfileChanged();
}
