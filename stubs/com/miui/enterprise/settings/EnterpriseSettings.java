package com.miui.enterprise.settings;

import android.content.Context;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the OS enterprise settings (not served): no enterprise management is active on
 * this device; the policy values are read from the user's secure settings.
 */
public final class EnterpriseSettings {
    public static final boolean ENTERPRISE_ACTIVATED = false;

    private static final String LIST_SEPARATOR = ";";

    private EnterpriseSettings() {
    }

    public static boolean isBootComplete() {
        return "1".equals(SystemProperties.get("sys.boot_completed"));
    }

    public static int getUserId() {
        return UserHandle.myUserId();
    }

    public static int getInt(Context context, String key, int def) {
        return getInt(context, key, def, getUserId());
    }

    public static int getInt(Context context, String key, int def, int userId) {
        return Settings.Secure.getIntForUser(context.getContentResolver(), key, def, userId);
    }

    public static String getString(Context context, String key) {
        return getString(context, key, getUserId());
    }

    public static String getString(Context context, String key, int userId) {
        return Settings.Secure.getStringForUser(context.getContentResolver(), key, userId);
    }

    /** Splits a stored list; an unset or empty one gives an empty list. */
    public static List<String> parseListSettings(String value) {
        if (TextUtils.isEmpty(value)) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(value.split(LIST_SEPARATOR)));
    }
}
