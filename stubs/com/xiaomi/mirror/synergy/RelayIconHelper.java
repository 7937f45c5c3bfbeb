package com.xiaomi.mirror.synergy;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

/**
 * Stand-in for the synergy SDK's relay icon helper (not served): no peer device, so no relay icon
 * is ever shown, no app is opened from a peer and nothing is sent.
 */
public class RelayIconHelper {
    /** Pinning needs a connected peer; there is none. */
    public static boolean isSupportPinByDevice(String deviceId) {
        return false;
    }

    /** With no peer, no icon list ever arrives, so the callback is never called. */
    public void registerCallback(Context context, RelayIconCallback callback, Handler handler) {
    }

    /** With no peer holding the app, there is nothing to relay. */
    public void performIconClick(Context context, String packageName) {
    }

    /** Returns the component that opened the peer's app: none, as there is no peer. */
    public ComponentName performOpenPhoneApp(Context context, String packageName, String deviceId) {
        return null;
    }

    /** An app running on a peer device that can be relayed here. */
    public static class RelayIcon {
        private final String mPackageName;
        private final String mDescription;
        private final Bitmap mBitmap;
        private final boolean mSupportHandoff;
        private final String mRemoteDeviceId;
        private final int mRemoteDeviceType;
        private final String mRemoteDeviceName;

        public RelayIcon(String packageName, String description, Bitmap bitmap, boolean supportHandoff,
                String remoteDeviceId, int remoteDeviceType, String remoteDeviceName) {
            mPackageName = packageName;
            mDescription = description;
            mBitmap = bitmap;
            mSupportHandoff = supportHandoff;
            mRemoteDeviceId = remoteDeviceId;
            mRemoteDeviceType = remoteDeviceType;
            mRemoteDeviceName = remoteDeviceName;
        }

        public String getPackageName() {
            return mPackageName;
        }

        public String getDescription() {
            return mDescription;
        }

        public Bitmap getBitmap() {
            return mBitmap;
        }

        public boolean isSupportHandoff() {
            return mSupportHandoff;
        }

        public String getRemoteDeviceId() {
            return mRemoteDeviceId;
        }

        public int getRemoteDeviceType() {
            return mRemoteDeviceType;
        }

        public String getRemoteDeviceName() {
            return mRemoteDeviceName;
        }
    }
}
