/*
 * Places FirstDeviceCacheStrategy between callers and the base adapter. The overridden add and
 * remove calls go to the strategy, which later calls back doRealAdd and doRealRemove, and these
 * reach the superclass methods. The adapter is therefore both the strategy's client and its
 * callback.
 */
package com.miui.mishare.app.adapter.rom.cache;

import android.content.Context;

import com.miui.mishare.app.adapter.MiShareDeviceAdapter;
import com.miui.mishare.app.model.MiShareDevice;

public class MiShareDeviceCacheAdapter extends MiShareDeviceAdapter implements CachedCallBack {
    private final FirstDeviceCacheStrategy mCacheStrategy = new FirstDeviceCacheStrategy(this);
    private OnDeviceAddedListener mListener = null;

    public MiShareDeviceCacheAdapter(Context context) {
        super(context);
    }

    public void startCached() {
        this.mCacheStrategy.startCached();
    }

    /**
     * Only one listener is kept; a new call replaces the previous one, and passing null turns
     * notification off.
     */
    public void addOnAddListener(OnDeviceAddedListener needWaiting) {
        this.mListener = needWaiting;
    }

    @Override
    public void addOrUpdateDevice(MiShareDevice device) {
        this.mCacheStrategy.addDevice(device);
    }

    @Override
    public void removeDevice(String deviceId) {
        this.mCacheStrategy.removeDevice(deviceId);
    }

    @Override
    public void clear() {
        // Strategy buffers are dropped first so that no held device is flushed into the list after
        // the base clear.
        this.mCacheStrategy.clear();
        super.clear();
    }

    @Override
    public void doRealRemove(String deviceId) {
        super.removeDevice(deviceId);
    }

    @Override
    public void doRealAdd(MiShareDevice miShareDevice) {
        // The listener is told about each real add before the device reaches the base adapter.
        OnDeviceAddedListener onDeviceAddedListener = this.mListener;
        if (onDeviceAddedListener != null) {
            onDeviceAddedListener.onDeviceAdded();
        }
        super.addOrUpdateDevice(miShareDevice);
    }

    public interface OnDeviceAddedListener {
        void onDeviceAdded();
    }
}
