package com.miui.home.recents;

/** Gesture state of the special folding device: whether it is folded (only the outer screen shows). */
public class SpecialFDeviceGestureHelper {
    private static final SpecialFDeviceGestureHelper sInstance = new SpecialFDeviceGestureHelper();

    public static SpecialFDeviceGestureHelper getInstance() {
        return sInstance;
    }

    public boolean isInSFDeviceFoldedMode() {
        return SpecialDeviceFoldManager.getInstance().isFolded();
    }
}
