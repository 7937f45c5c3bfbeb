package com.miui.home.launcher.util;

import android.content.Context;

import java.util.concurrent.Executor;
import java.util.function.Consumer;

/**
 * Listens to the fold state of a foldable device through the system's device state service.
 */
public class DeviceStateManager {

    /** A registered fold listener and the service it is registered with. */
    public static class FoldStateListenerHolder {
        private final android.hardware.devicestate.DeviceStateManager mManager;
        private final android.hardware.devicestate.DeviceStateManager.FoldStateListener mListener;

        FoldStateListenerHolder(android.hardware.devicestate.DeviceStateManager manager,
                android.hardware.devicestate.DeviceStateManager.FoldStateListener listener) {
            mManager = manager;
            mListener = listener;
        }
    }

    /**
     * Calls the consumer on the executor with true when the device folds and false when it
     * unfolds; returns null when the device has no device state service.
     */
    public static FoldStateListenerHolder registerFoldStateCallback(Executor executor, Context context,
            Consumer<Boolean> consumer) {
        android.hardware.devicestate.DeviceStateManager manager =
                context.getSystemService(android.hardware.devicestate.DeviceStateManager.class);
        if (manager == null) {
            return null;
        }
        android.hardware.devicestate.DeviceStateManager.FoldStateListener listener =
                new android.hardware.devicestate.DeviceStateManager.FoldStateListener(context, consumer);
        manager.registerCallback(executor, listener);
        return new FoldStateListenerHolder(manager, listener);
    }

    public static void unregisterFoldStateCallback(FoldStateListenerHolder holder) {
        if (holder != null) {
            holder.mManager.unregisterCallback(holder.mListener);
        }
    }
}
