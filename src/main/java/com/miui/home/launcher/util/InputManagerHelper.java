package com.miui.home.launcher.util;

import android.content.Context;
import android.hardware.input.InputManager;
import android.view.InputDevice;

import com.miui.home.launcher.MiuiHomeLog;

public class InputManagerHelper {
    private static InputManagerHelper sInstance;
    private static final Object sInstanceLock = new Object();
    /**
     * -2 means no matching touch device is known.
     */
    private int mTouchDeviceId = -2;
    private InputManager.InputDeviceListener mInputDeviceListener;
    private InputManager mInputManager;

    /**
     * Double-checked lazy creation; the field is not volatile.
     */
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

    /**
     * Takes the first device with the matching name; if none is found the id stays unchanged.
     */
    private void findTouchDeviceId() {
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
        // Only the first call sets up the manager and listener; later contexts are ignored.
        if (this.mInputManager == null) {
            this.mInputManager = (InputManager) context.getSystemService("input");
            findTouchDeviceId();
            this.mInputDeviceListener = new InputManager.InputDeviceListener() {
                public void onInputDeviceAdded(int i) {
                    InputDevice device;
                    // Adopts a newly added device only when none is tracked yet.
                    if (InputManagerHelper.this.mTouchDeviceId == -2 && (device = InputDevice.getDevice(i)) != null && "Xiaomi Touch".equals(device.getName())) {
                        MiuiHomeLog.log("InputManagerHelper", "onInputDeviceAdded = " + i);
                        InputManagerHelper.this.mTouchDeviceId = i;
                    }
                }

                public void onInputDeviceRemoved(int i) {
                    // Clears the id only when the tracked device itself is removed.
                    if (InputManagerHelper.this.mTouchDeviceId != -2 && InputManagerHelper.this.mTouchDeviceId == i) {
                        MiuiHomeLog.log("InputManagerHelper", "onInputDeviceRemoved = " + i);
                        InputManagerHelper.this.mTouchDeviceId = -2;
                    }
                }

                public void onInputDeviceChanged(int i) {
                }
            };
            // A null handler means callbacks arrive on the calling thread's looper.
            this.mInputManager.registerInputDeviceListener(this.mInputDeviceListener, null);
        }
    }

    public boolean isTouchDevice(int i) {
        // Before init, or with no device found, this is true only for id -2.
        return this.mTouchDeviceId == i;
    }
}
