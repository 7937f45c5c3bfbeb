package com.xiaomi.camera.companion;

import android.os.Build;

/** Stand-in for the OS camera hook (not served): the hook's handler contract and event names. */
public final class CameraHook {
    public static final boolean IS_DEBUGGABLE = Build.IS_DEBUGGABLE;

    private CameraHook() {
    }

    /** Gets each hooked camera call; true means the call was handled here. */
    public interface HookEventHandler {
        boolean handleEvent(int event, int arg1, int arg2, Object value);
    }

    public static String getEventName(int event) {
        return "CAMERA_HOOK_EVENT_" + event;
    }
}
