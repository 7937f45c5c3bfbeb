package com.xiaomi.mirror;

import android.content.Context;
import android.provider.Settings;

/** Stand-in for the mirror SDK's settings helper (not served): reads secure settings. */
public final class SystemSettingsUtils {
    private SystemSettingsUtils() {
    }

    public static int getInt(Context context, String name, int def) {
        return Settings.Secure.getInt(context.getContentResolver(), name, def);
    }
}
