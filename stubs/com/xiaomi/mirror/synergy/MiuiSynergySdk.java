package com.xiaomi.mirror.synergy;

import android.content.Context;
import android.net.Uri;
import android.os.IBinder;
import android.provider.Settings;

import com.xiaomi.mirror.MirrorDesktopInfo;
import com.xiaomi.mirror.RemoteDeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the synergy SDK (not served): no mirror service and no peer device, so device and
 * pin-app queries find nothing, listeners are never called and nothing is sent. Its switches are
 * read from secure settings.
 */
public class MiuiSynergySdk {
    /** The getShowMirrorType answer for a device that is not shown. */
    private static final int SHOW_TYPE_NONE = 0;

    private static final MiuiSynergySdk sInstance = new MiuiSynergySdk();

    private MiuiSynergySdk() {
    }

    public static MiuiSynergySdk getInstance() {
        return sInstance;
    }

    public static Uri getUriFor(String name) {
        return Settings.Secure.getUriFor(name);
    }

    public int getInt(Context context, Uri uri, int def) {
        return Settings.Secure.getInt(context.getContentResolver(), uri.getLastPathSegment(), def);
    }

    /** The binder of the mirror service process: none runs. */
    public IBinder getAliveBinder(Context context) {
        return null;
    }

    public List<RemoteDeviceInfo> queryRemoteDevices(Context context, boolean all) {
        return new ArrayList<>();
    }

    public List<RemoteDeviceInfo> queryMirrorDesktopDevices(Context context) {
        return new ArrayList<>();
    }

    /** No mirror desktop is shown. */
    public MirrorDesktopInfo queryMirrorDesktopInfo(Context context) {
        return null;
    }

    public int getShowMirrorType(Context context, String deviceId) {
        return SHOW_TYPE_NONE;
    }

    public List<String> getSubScreenPackageList(Context context) {
        return new ArrayList<>();
    }

    /** No peer device ever appears, so the listener is never called. */
    public void setRemoteDeviceListener(Context context, IRemoteDeviceListener listener) {
    }

    /** No peer device ever appears, so the listener is never called. */
    public void addRemoteDeviceListener(Context context, IRemoteDeviceListener listener) {
    }

    /** No peer pins or unpins apps, so the callback is never called. */
    public void setPinAppChangeCallBack(Context context, PinAppChangeCallBack callBack) {
    }

    public void removePinAppChangeCallBack(Context context, PinAppChangeCallBack callBack) {
    }

    /** No peer has pinned apps: answers an empty list. */
    public void getAllPinApp(Context context, GetAllPinAppListCallBack callBack) {
        callBack.onSuccess(new ArrayList<>());
    }

    /** No peer to tell. */
    public void addPinApp(Context context, String deviceId, String packageName, String title, String iconUri) {
    }

    /** No peer to tell. */
    public void removePinApp(Context context, String deviceId, String packageName, String title, String iconUri) {
    }

    /** Sends nothing. */
    public void pinAppOptionExposed(Context context, String exposureSourcePackage) {
    }

    /** Told when a peer device is found, changes or is lost. */
    public abstract static class IRemoteDeviceListener {
        public abstract void onFound(String deviceId);

        public abstract void onUpdate(String deviceId);

        public abstract void onLost(String deviceId);
    }
}
