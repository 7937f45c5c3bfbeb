package unnamed;

import android.content.ContentResolver;
import android.provider.Settings;

/** Stand-in for the ROM port's settings helper (not served): reads and writes system settings. */
public final class PortUtil {
    private PortUtil() {
    }

    public static int getInt(ContentResolver resolver, String name) throws Settings.SettingNotFoundException {
        return Settings.System.getInt(resolver, name);
    }

    public static int getInt(ContentResolver resolver, String name, int def) {
        return Settings.System.getInt(resolver, name, def);
    }

    public static boolean putInt(ContentResolver resolver, String name, int value) {
        return Settings.System.putInt(resolver, name, value);
    }
}
