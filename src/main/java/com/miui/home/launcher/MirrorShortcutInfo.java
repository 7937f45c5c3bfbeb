/*
 * Model for a mirror shortcut (item type 15), holding the list of remote devices and a link back
 * to its icon. updateMirrorIconStatus disables the shortcut when this device or every remote
 * device reports a car-connected status. It dims the icon to 0.3 and sets runtime flag 0x2, or
 * restores alpha 1 and clears that flag. Whether a menu entry is disabled is left to an optional
 * callback.
 */
package com.miui.home.launcher;

import com.miui.home.launcher.relay.RelayIconManager;
import com.xiaomi.mirror.RemoteDeviceInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MirrorShortcutInfo extends ShortcutInfo {
    /**
     * Any status in this set counts as connected with a car; the set is public, static and
     * mutable.
     */
    public static final Set<Integer> sConnectedWithCarStatus = new HashSet<>();
    static {
        sConnectedWithCarStatus.add(-3);
        sConnectedWithCarStatus.add(-4);
        sConnectedWithCarStatus.add(-5);
        sConnectedWithCarStatus.add(-6);
    }

    public MirrorShortcutInfo(){
        itemType = 15;
    }

    private List<RemoteDeviceInfo> mRemoteDeviceInfoList;

    private MirrorIcon mirrorIcon;

    public void setRemoteDeviceInfoList(List<RemoteDeviceInfo> remoteDeviceInfoList){
        mRemoteDeviceInfoList = remoteDeviceInfoList;
    }

    public List<RemoteDeviceInfo> getRemoteDeviceInfoList(){
        return mRemoteDeviceInfoList;
    }

    public void setMirrorIcon(MirrorIcon mirrorIcon) {
        this.mirrorIcon = mirrorIcon;
    }

    public void updateMirrorIconStatus(){
        // For example, remote statuses {-3, -5} disable the icon, but {-3, 0} do not unless this
        // device itself is connected.
        boolean isAlllDeviceConnectedWithCar = isNeedDisableBecauseOfAllDeviceConnectWithCar();
        boolean isCurrentDeviceConnectedWithCar = RelayIconManager.getInstance().isMyDeviceConnectedWithCar();
        if(isCurrentDeviceConnectedWithCar || isAlllDeviceConnectedWithCar){
            setMirrorIconAlpha(0.3f);
            // Only bit 0x2 is changed; all other runtime flags are kept.
            setRuntimeStatusFlags(getRuntimeStatusFlags() | 0x2);
        }else {
            setMirrorIconAlpha(1f);
            setRuntimeStatusFlags(getRuntimeStatusFlags() & ~0x2);
        }
    }

    private void setMirrorIconAlpha(float alpha){
        // With no icon attached, the alpha is skipped, but the caller still updates the flags.
        if(mirrorIcon != null){
            mirrorIcon.setAlpha(alpha);
        }
    }

    /**
     * A null list returns false, but an empty list skips the loop and returns true.
     */
    private boolean isNeedDisableBecauseOfAllDeviceConnectWithCar(){
        if(mRemoteDeviceInfoList == null){
            return false;
        }
        // Iterates over a copy of the list, so changes to the shared list during the loop do not
        // disturb it; the first status outside the set returns false.
        for(RemoteDeviceInfo remoteDeviceInfo : new ArrayList<>(mRemoteDeviceInfoList)) {
            int status = remoteDeviceInfo.isMirrorEnabled();
            if(!sConnectedWithCarStatus.contains(status)) {
                return false;
            }
        }
        return true;
    }

    /** Tells whether an entry of this icon's menu is shown disabled. */
    public interface CheckMenuDisableCallback {
        boolean isMenuDisable(com.miui.home.launcher.shortcuts.ShortcutMenuItem item);
    }

    private CheckMenuDisableCallback mCheckMenuDisableCallback;

    public void setCheckMenuDisableCallback(CheckMenuDisableCallback callback) {
        mCheckMenuDisableCallback = callback;
    }

    /**
     * With no callback set, no menu entry is disabled.
     */
    public boolean isMenuDisable(com.miui.home.launcher.shortcuts.ShortcutMenuItem item) {
        return mCheckMenuDisableCallback != null && mCheckMenuDisableCallback.isMenuDisable(item);
    }

    public MirrorIcon getMirrorIcon() {
        return mirrorIcon;
    }
}
