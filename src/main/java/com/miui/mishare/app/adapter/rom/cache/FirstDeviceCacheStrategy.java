/*
 * Holds newly found devices for a short time after startCached so they reach the callback in
 * batches rather than one at a time. A main-looper Handler tracks each window only by whether its
 * message is still pending. Global devices are held for the first 30 ms and other devices for the
 * first 600 ms. After that, other devices keep being gathered and flushed every 2000 ms until
 * clear. Devices added outside a window go straight to doRealAdd, and a removal either drops a
 * held global copy or is forwarded to doRealRemove.
 */
package com.miui.mishare.app.adapter.rom.cache;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.miui.mishare.app.model.MiShareDevice;

import java.util.HashMap;

public final class FirstDeviceCacheStrategy {
    private static final String TAG = "DeviceCacheStrategy";
    private final boolean DEBUG = true;
    private final CachedCallBack mCallBack;
    private final CacheExpiredHandler mCacheExpiredHandler;
    /**
     * Held devices are keyed by deviceId, so a repeated add of the same id replaces the earlier
     * entry until the flush.
     */
    private final HashMap<String, MiShareDevice> mCachedGlobalDevices;
    private final HashMap<String, MiShareDevice> mCachedNoGlobalDevices;

    /**
     * The handler is bound to the main looper, so every timed flush and its doRealAdd calls run on
     * the main thread.
     */
    FirstDeviceCacheStrategy(CachedCallBack callBack) {
        this.mCallBack = callBack;
        this.mCachedNoGlobalDevices = new HashMap<>();
        this.mCachedGlobalDevices = new HashMap<>();
        this.mCacheExpiredHandler = new CacheExpiredHandler(Looper.getMainLooper());
    }

    /**
     * Only the timers are restarted here; devices still held in the maps stay there and are
     * delivered when the new windows end.
     */
    public void startCached() {
        Log.d(TAG, "startCached");
        this.mCacheExpiredHandler.startCache();
    }

    /**
     * A device is buffered while the window for its kind is open and delivered at once otherwise.
     * Example: a non-global device arriving 700 ms after startCached finds message 2 already
     * handled but message 3 pending, so it waits for the next 2000 ms tick. A global device
     * arriving at 700 ms goes straight to afterCached.
     */
    public void addDevice(MiShareDevice device) {
        if (device.isGlobalDevice) {
            if (this.mCacheExpiredHandler.isCaching(true)) {
                this.mCachedGlobalDevices.put(device.deviceId, device);
                return;
            }
        } else if (this.mCacheExpiredHandler.isCaching(false)) {
            this.mCachedNoGlobalDevices.put(device.deviceId, device);
            return;
        } else if (this.mCacheExpiredHandler.isInternalCaching()) {
            this.mCachedNoGlobalDevices.put(device.deviceId, device);
            return;
        } else if (this.mCacheExpiredHandler.isInternalCaching()) {
            this.mCachedNoGlobalDevices.put(device.deviceId, device);
            return;
        }
        afterCached(device);
    }

    /**
     * If the id was still held as a global device, only the held copy is dropped and the callback
     * is not told. Otherwise any held non-global copy is dropped and doRealRemove is called, even
     * when nothing was held.
     */
    public void removeDevice(String deviceId) {
        boolean cacheGlobalDevice = removeGlobal(deviceId);
        Log.i(TAG, "removeDevice|cacheGlobal=" + cacheGlobalDevice);
        if (!cacheGlobalDevice) {
            removeNoGlobal(deviceId);
            this.mCallBack.doRealRemove(deviceId);
        }
    }

    /**
     * Held devices are discarded without being delivered, and every window stops, including the
     * repeating 2000 ms batch.
     */
    public void clear() {
        Log.d(TAG, "clear");
        this.mCachedGlobalDevices.clear();
        this.mCachedNoGlobalDevices.clear();
        this.mCacheExpiredHandler.clear();
    }

    private boolean removeGlobal(String deviceId) {
        return this.mCachedGlobalDevices.remove(deviceId) != null;
    }

    private boolean removeNoGlobal(String deviceId) {
        return this.mCachedNoGlobalDevices.remove(deviceId) != null;
    }

    private void afterCached(MiShareDevice device) {
        this.mCallBack.doRealAdd(device);
    }

    /**
     * Each window is open exactly while its message is pending, so hasMessages serves as the state
     * and no separate flag is kept.
     */
    private class CacheExpiredHandler extends Handler {
        /**
         * Delays are in milliseconds, as sendEmptyMessageDelayed expects.
         */
        private static final long DELAY_GLOBAL = 30;
        private static final long DELAY_NO_GLOBAL = 600;
        private static final long DELAY_NO_INTERNAL_GLOBAL = 2000;
        private static final int MSG_GLOBAL_STOP_CACHE = 1;
        private static final int MSG_NO_GLOBAL_STOP_CACHE = 2;
        private static final int MSG_NO_GLOBAL_STOP_INTERNAL_CACHE = 3;

        public CacheExpiredHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.i(FirstDeviceCacheStrategy.TAG, "handleMessage:" + msg.what);
            // Messages 2 and 3 both flush the non-global buffer and queue message 3 again, so once
            // the 600 ms window closes the batch cycle repeats every 2000 ms until clear removes
            // it.
            switch (msg.what) {
                case 1:
                    handleGlobalAfterCache();
                    return;
                case 2:
                    handleNoGlobalAfterCache();
                    sendEmptyMessageDelayed(3, DELAY_NO_INTERNAL_GLOBAL);
                    return;
                case 3:
                    handleNoGlobalAfterCache();
                    sendEmptyMessageDelayed(3, DELAY_NO_INTERNAL_GLOBAL);
                    return;
                default:
                    return;
            }
        }

        public boolean isCaching(boolean isGlobal) {
            return hasMessages(isGlobal ? 1 : 2);
        }

        public boolean isInternalCaching() {
            return hasMessages(3);
        }

        public void startCache() {
            // Clearing first stops a repeated startCached from leaving old messages behind, such
            // as a pending message 3 that would flush early.
            clear();
            sendEmptyMessageDelayed(1, DELAY_GLOBAL);
            sendEmptyMessageDelayed(2, 600);
        }

        public void clear() {
            removeMessages(1);
            removeMessages(2);
            removeMessages(3);
        }

        private void handleNoGlobalAfterCache() {
            // Devices are delivered in HashMap iteration order rather than arrival order, and the
            // map is emptied only after all of them are sent.
            for (MiShareDevice device : FirstDeviceCacheStrategy.this.mCachedNoGlobalDevices.values()) {
                FirstDeviceCacheStrategy.this.afterCached(device);
            }
            FirstDeviceCacheStrategy.this.mCachedNoGlobalDevices.clear();
        }

        private void handleGlobalAfterCache() {
            for (MiShareDevice device : FirstDeviceCacheStrategy.this.mCachedGlobalDevices.values()) {
                FirstDeviceCacheStrategy.this.afterCached(device);
            }
            FirstDeviceCacheStrategy.this.mCachedGlobalDevices.clear();
        }
    }
}
