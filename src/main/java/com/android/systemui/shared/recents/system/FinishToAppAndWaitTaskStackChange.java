package com.android.systemui.shared.recents.system;

/**
 * Notes that the launcher was paused because an app came to the front, until the next gesture
 * reads it: the system's running task may not have changed yet then.
 */
public class FinishToAppAndWaitTaskStackChange {
    private static volatile boolean sTaskStackChanging;

    public static void onLauncherActivityPause() {
        sTaskStackChanging = true;
    }

    public static boolean isTaskStackChanging() {
        return sTaskStackChanging;
    }

    public static void reset() {
        sTaskStackChanging = false;
    }
}
