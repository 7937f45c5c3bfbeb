/*
 * Receives remote device online and offline events as a Binder callback stub. Each event is logged
 * on the calling Binder thread, and then an empty task is posted to the main looper. The class
 * also holds a callback id that package code sets, plus a session info field that is exposed
 * through a package-private getter.
 */
package com.xiaomi.dist.handoff.system;

import android.os.Handler;
import android.os.Looper;

import com.xiaomi.dist.handoff.IRemoteHandoffDeviceCallback;
import com.xiaomi.dist.handoff.parcel.HandoffSessionInfo;
import com.xiaomi.dist.handoff.parcel.RemoteHandoffDevice;

public class DeviceCallbackInner extends IRemoteHandoffDeviceCallback.Stub {
    private static final String TAG = "DeviceCallbackInner";

    /**
     * Bound to the main looper, so any posted task runs on the main thread instead of the Binder
     * thread that delivered the event.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private HandoffSessionInfo mSessionInfo;

    private int mDeviceCallbackId;

    /**
     * Package-private, so only code in this package can assign the id; nothing in this class reads
     * it.
     */
    void setDeviceCallbackId(int callbackId) {
        this.mDeviceCallbackId = callbackId;
    }

    HandoffSessionInfo getSessionInfo() {
        return mSessionInfo;
    }

    @Override
    public void onDeviceOnline(RemoteHandoffDevice device) {
        Log.i(TAG, "IRemoteHandoffDeviceCallback.onDeviceOnline");
        // Both events only post an empty task to the main-thread handler.
        mHandler.post(() -> {
            // No handling for this event.
        });
    }

    @Override
    public void onDeviceOffline(RemoteHandoffDevice device) {
        Log.i(TAG, "IRemoteHandoffDeviceCallback.onDeviceOffline");
        mHandler.post(() -> {
            // No handling for this event.
        });
    }
}
