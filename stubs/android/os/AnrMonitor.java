package android.os;

import android.app.ActivityThread;

/** Stand-in for the OS's ANR monitor helpers: names the package of the running app. */
public class AnrMonitor {
    private AnrMonitor() {
    }

    public static String currentPackageName() {
        return ActivityThread.currentPackageName();
    }
}
