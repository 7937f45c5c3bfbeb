package android.preference;

import android.app.ActivityThread;
import android.provider.Settings;

/** Stand-in for the custom ROM's settings reader: reads an int from the system settings, 0 when unset. */
public final class SettingsONEHelper {

    private SettingsONEHelper() {
    }

    public static int getIntofSettings(String key) {
        return Settings.System.getInt(ActivityThread.currentApplication().getContentResolver(), key, 0);
    }
}
