package com.miui.home.safemode;

import android.hardware.devicestate.DeviceState;
import android.hardware.devicestate.DeviceStateManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Tells when a foldable device switches between its small outer display and its large inner one.
 */
public class FoldDisplayUtil {
    /** Told the new device state and whether the small outer display is now the one in use. */
    public interface FoldDisplayListener {
        void onFoldDisplayChanged(int state, boolean isOuterDisplay);
    }

    private static DeviceStateManager sDeviceStateManager;

    /** Calls the listener on the main thread now and at every device state change. */
    public static synchronized void registerFoldDisplayChange(FoldDisplayListener listener) {
        if (sDeviceStateManager == null) {
            sDeviceStateManager = new DeviceStateManager();
        }
        Handler handler = new Handler(Looper.getMainLooper());
        sDeviceStateManager.registerCallback(handler::post, new DeviceStateManager.DeviceStateCallback() {
            @Override
            public void onDeviceStateChanged(DeviceState state) {
                listener.onFoldDisplayChanged(state.getIdentifier(),
                        state.hasProperty(DeviceState.PROPERTY_FOLDABLE_DISPLAY_CONFIGURATION_OUTER_PRIMARY));
            }
        });
    }
}
