/*
 * Callback for cars found or lost, keyed by device address.
 */
package com.miui.circulate.api.protocol.car;

public interface CarFindCallback {
    void onCarFound(String deviceAddress, String deviceName, String bitmapData);
    void onCarLost(String deviceAddress);
}
