/*
 * Keeps a fold flag from the platform's device-state callbacks and tells registered listeners when
 * it flips. The single instance is made on the first getInstance call with the application
 * context, and its constructor registers the callback on the main executor; when the system has no
 * device-state service, no callback is registered and isFolded stays false. Each callback compares
 * the new state with the stored flag and notifies only on a change.
 */
package com.miui.home.recents;

import android.content.Context;
import android.hardware.devicestate.DeviceState;
import android.hardware.devicestate.DeviceStateManager;

import com.miui.home.launcher.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows whether a folding device is folded, from the platform's device state, and tells the
 * listeners when it folds or opens.
 */
public class SpecialDeviceFoldManager {
    /** Hears the device fold and open. */
    public interface FoldedStateListener {
        void onFold();

        void onExpand();
    }

    private static SpecialDeviceFoldManager sInstance;
    private final List<FoldedStateListener> mListeners = new ArrayList<>();
    /**
     * Starts false, so a first callback that reports unfolded notifies nobody; volatile, so
     * isFolded sees the latest value from any thread.
     */
    private volatile boolean mIsFolded;

    private SpecialDeviceFoldManager(Context context) {
        DeviceStateManager manager = context.getSystemService(DeviceStateManager.class);
        if (manager != null) {
            manager.registerCallback(context.getMainExecutor(), this::onDeviceStateChanged);
        }
    }

    public static synchronized SpecialDeviceFoldManager getInstance() {
        if (sInstance == null) {
            sInstance = new SpecialDeviceFoldManager(Application.getInstance());
        }
        return sInstance;
    }

    private void onDeviceStateChanged(DeviceState state) {
        boolean folded = state.hasProperty(DeviceState.PROPERTY_FOLDABLE_HARDWARE_CONFIGURATION_FOLD_IN_CLOSED);
        if (folded == mIsFolded) {
            return;
        }
        mIsFolded = folded;
        // Iterates a copy so a listener can add or remove listeners inside onFold or onExpand
        // without breaking the loop.
        for (FoldedStateListener listener : new ArrayList<>(mListeners)) {
            if (folded) {
                listener.onFold();
            } else {
                listener.onExpand();
            }
        }
    }

    public boolean isFolded() {
        return mIsFolded;
    }

    public void addFoldedStateListener(FoldedStateListener listener) {
        // Adding the same listener twice keeps one entry, so it hears each change once.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeFoldedStateListener(FoldedStateListener listener) {
        mListeners.remove(listener);
    }
}
