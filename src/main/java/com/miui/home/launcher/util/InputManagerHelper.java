/*
 * Lazily created singleton that tracks the id of one touch input device, found by its exact device
 * name. The first init call gets the input manager, scans the devices already connected, and
 * registers a listener that adopts a matching device when it is added and forgets it when it is
 * removed. The value -2 stands for no known device, and isTouchDevice compares event device ids
 * against the tracked id.
 */
package com.miui.home.launcher.util;

import android.content.Context;
import android.hardware.input.InputManager;
import android.view.InputDevice;

import com.miui.home.launcher.MiuiHomeLog;

public class InputManagerHelper {
    private static InputManagerHelper sInstance;
    private static final Object sInstanceLock = new Object();
    /**
     * -2 means no matching device is known, and the add and remove callbacks test for it.
     */
    private int mTouchDeviceId = -2;
    private InputManager.InputDeviceListener mInputDeviceListener;
    private InputManager mInputManager;

    public static InputManagerHelper getInstance() {
        if (sInstance == null) {
            synchronized (sInstanceLock) {
                if (sInstance == null) {
                    sInstance = new InputManagerHelper();
                }
            }
        }
        return sInstance;
    }

    private void findTouchDeviceId() {
        // The first device whose name matches wins, and the scan stops there.
        for (int i : this.mInputManager.getInputDeviceIds()) {
            InputDevice device = InputDevice.getDevice(i);
            if (device != null && "Xiaomi Touch".equals(device.getName())) {
                MiuiHomeLog.log("InputManagerHelper", "findTouchDeviceId = " + i);
                this.mTouchDeviceId = i;
                return;
            }
        }
    }

    public void init(Context context) {
        // The null check makes init idempotent, so repeated calls do not register a second
        // listener.
        if (this.mInputManager == null) {
            this.mInputManager = (InputManager) context.getSystemService(Context.INPUT_SERVICE);
            findTouchDeviceId();
            this.mInputDeviceListener = new InputManager.InputDeviceListener() {
                public void onInputDeviceAdded(int deviceId) {
                    InputDevice device;
                    // A newly added device is adopted only when none is tracked yet, so an already
                    // tracked device is not replaced.
                    if (InputManagerHelper.this.mTouchDeviceId == -2 && (device = InputDevice.getDevice(deviceId)) != null && "Xiaomi Touch".equals(device.getName())) {
                        MiuiHomeLog.log("InputManagerHelper", "onInputDeviceAdded = " + deviceId);
                        InputManagerHelper.this.mTouchDeviceId = deviceId;
                    }
                }

                public void onInputDeviceRemoved(int deviceId) {
                    // The tracked id is reset only when the device being removed is the tracked
                    // one.
                    if (InputManagerHelper.this.mTouchDeviceId != -2 && InputManagerHelper.this.mTouchDeviceId == deviceId) {
                        MiuiHomeLog.log("InputManagerHelper", "onInputDeviceRemoved = " + deviceId);
                        InputManagerHelper.this.mTouchDeviceId = -2;
                    }
                }

                public void onInputDeviceChanged(int deviceId) {
                }
            };
            // A null handler makes the callbacks arrive on the calling thread's looper.
            this.mInputManager.registerInputDeviceListener(this.mInputDeviceListener, null);
        }
    }

    public boolean isTouchDevice(int deviceId) {
        return this.mTouchDeviceId == deviceId;
    }
}
