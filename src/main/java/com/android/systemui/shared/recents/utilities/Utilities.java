package com.android.systemui.shared.recents.utilities;

import android.app.ActivityManager;
import android.app.IApplicationThread;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.hardware.input.InputManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

/** Platform version checks and small system helpers shared by the recents code. */
public class Utilities {
    private static final String[] LAUNCHER_PACKAGES = {"com.miui.home", "com.mi.android.globallauncher"};

    /** Set when a foldable shows its large (inner) screen. */
    public static volatile boolean sIsLargeScreenMode = false;

    public static boolean atLeastAndroidR() {
        return Build.VERSION.SDK_INT >= 30;
    }

    public static boolean atLeastAndroidS() {
        return Build.VERSION.SDK_INT >= 31;
    }

    public static boolean atLeastAndroidT() {
        return Build.VERSION.SDK_INT >= 33;
    }

    public static boolean atLeastAndroidU() {
        return Build.VERSION.SDK_INT >= 34;
    }

    public static boolean atLeastAndroidV() {
        return Build.VERSION.SDK_INT >= 35;
    }

    public static boolean atLeastAndroidW() {
        return Build.VERSION.SDK_INT >= 36;
    }

    public static boolean atLeastAndroidX() {
        return Build.VERSION.SDK_INT >= 37;
    }

    public static IApplicationThread getIApplicationThread(ContextWrapper context) {
        return context.getIApplicationThread();
    }

    public static boolean isMiLauncher(String packageName) {
        for (String launcher : LAUNCHER_PACKAGES) {
            if (launcher.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the recents content must be turned to fit the screen: it is laid out portrait. */
    public static boolean isNeedRotate(boolean isLandscape) {
        return isLandscape;
    }

    /**
     * Whether the task's top activity is one of topActivities (class names separated by ':'), or
     * matches one of the pairs in topAndBaseActivities: entries separated by '&', each "top:base",
     * where an empty part matches any activity.
     */
    public static boolean isContainsRunningTaskActivity(ActivityManager.RunningTaskInfo taskInfo,
            String topActivities, String topAndBaseActivities) {
        if (taskInfo == null || taskInfo.topActivity == null) {
            return false;
        }
        String top = taskInfo.topActivity.getClassName();
        ComponentName baseActivity = taskInfo.baseActivity;
        String base = baseActivity != null ? baseActivity.getClassName() : "";
        if (!TextUtils.isEmpty(topActivities)) {
            for (String name : topActivities.split(":")) {
                if (name.equals(top)) {
                    return true;
                }
            }
        }
        if (!TextUtils.isEmpty(topAndBaseActivities)) {
            for (String entry : topAndBaseActivities.split("&")) {
                String[] parts = entry.split(":", -1);
                String wantTop = parts[0];
                String wantBase = parts.length > 1 ? parts[1] : "";
                if (wantTop.isEmpty() && wantBase.isEmpty()) {
                    continue;
                }
                if ((wantTop.isEmpty() || wantTop.equals(top)) && (wantBase.isEmpty() || wantBase.equals(base))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Sends a key press (down then up) to the given display, as if from a virtual keyboard. */
    public static void injectKeyEventDownAndUp(InputManager inputManager, int displayId, int keyCode, long downTime) {
        long when = downTime > 0 ? downTime : SystemClock.uptimeMillis();
        injectKeyEvent(inputManager, displayId, new KeyEvent(when, when, KeyEvent.ACTION_DOWN, keyCode, 0, 0,
                KeyCharacterMap.VIRTUAL_KEYBOARD, 0, KeyEvent.FLAG_FROM_SYSTEM | KeyEvent.FLAG_VIRTUAL_HARD_KEY,
                InputDevice.SOURCE_KEYBOARD));
        long upTime = SystemClock.uptimeMillis();
        injectKeyEvent(inputManager, displayId, new KeyEvent(when, upTime, KeyEvent.ACTION_UP, keyCode, 0, 0,
                KeyCharacterMap.VIRTUAL_KEYBOARD, 0, KeyEvent.FLAG_FROM_SYSTEM | KeyEvent.FLAG_VIRTUAL_HARD_KEY,
                InputDevice.SOURCE_KEYBOARD));
    }

    private static void injectKeyEvent(InputManager inputManager, int displayId, KeyEvent event) {
        event.setDisplayId(displayId);
        inputManager.injectInputEvent(event, InputManager.INJECT_INPUT_EVENT_MODE_ASYNC);
    }

    /** Whether the navigation bar buttons are swapped for right-hand use (a system setting). */
    public static boolean isRightHand(Context context) {
        return Settings.System.getInt(context.getContentResolver(), "right_hand", 0) != 0;
    }

    public static void setRightHand(Context context, boolean rightHand) {
        Settings.System.putInt(context.getContentResolver(), "right_hand", rightHand ? 1 : 0);
    }
}
