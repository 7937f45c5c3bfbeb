/*
 * Callback reporting whether a remote device is reachable for a mirror business type.
 */
package com.xiaomi.mirror.synergy;

public interface MirrorDeviceStatusCallback {
    void onRemoteDeviceStatus(int mirrorBizType, boolean reachable);
}
