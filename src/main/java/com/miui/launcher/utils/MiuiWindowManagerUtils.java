package com.miui.launcher.utils;

import android.graphics.Point;
import android.util.Log;
import android.view.IWindowManager;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

/** Reaches the OS's extra window flags and the panel's initial display size. */
public class MiuiWindowManagerUtils {
    private static final String TAG = "MiuiWindowManagerUtils";

    /** Adds the flag to the layout params' extra flags. */
    public static void addExtraFlag(WindowManager.LayoutParams lp, int flag) {
        Integer flags = ReflectUtils.getObjectField(WindowManager.LayoutParams.class, lp,
                "extraFlags", int.class);
        if (flags != null) {
            ReflectUtils.setValue(lp, "extraFlags", int.class, flags | flag);
        }
    }

    /** Sets the extra flags of the window that the mask selects to the given value. */
    public static void setExtraFlag(Window window, int flags, int mask) {
        ReflectUtils.invoke(Window.class, window, "setExtraFlags", void.class,
                new Class<?>[]{int.class, int.class}, flags, mask);
    }

    /** Returns the initial size of the default display, or null when it can't be read. */
    public static Point getInitialDisplaySize() {
        try {
            IWindowManager wm = WindowManagerGlobal.getWindowManagerService();
            Point point = new Point();
            wm.getInitialDisplaySize(0, point);
            return point;
        } catch (Exception e) {
            Log.w(TAG, "getInitialDisplaySize failed", e);
            return null;
        }
    }
}
