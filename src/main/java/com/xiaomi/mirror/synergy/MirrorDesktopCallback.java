/*
 * Receives mirror desktop events: show and hide, device list updates, icon and config changes,
 * open or close state, and seat changes.
 */
package com.xiaomi.mirror.synergy;

import com.xiaomi.mirror.MirrorDesktopInfo;
import com.xiaomi.mirror.RemoteDeviceInfo;

import java.util.List;

public interface MirrorDesktopCallback {
    void onMirrorDesktopShow(MirrorDesktopInfo info);

    void onMirrorDesktopHide();

    void onDeviceListUpdate(List<RemoteDeviceInfo> remoteDeviceInfoList);

    void onMirrorDesktopIconChanged(boolean showIcon);

    void onMirrorDesktopConfigChanged(MirrorDesktopInfo info);

    void onMirrorDeskOpenOrClose(boolean isOpen);

    void onMirrorSeatChanged(int currentSeat);
}
