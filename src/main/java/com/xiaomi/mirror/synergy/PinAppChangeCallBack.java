/*
 * Callback for pinned apps being added or removed and their manager being initialised.
 */
package com.xiaomi.mirror.synergy;

public interface PinAppChangeCallBack {
    void addPinApp(String appInfo, String unDispalyMode);
    void removePinApp(String deviceId, String packageName);
    void pinAppManagerInit();
}
