package android.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import java.util.Collections;
import java.util.Set;

/**
 * Stand-in for the OS settings additions: reads and writes Settings.System, Secure and Global
 * through the ContentResolver; the cloud-settings service reports nothing.
 */
public final class MiuiSettings {

    /** System settings shared with the second-space user; this device shares none. */
    public static final Set<String> CROSS_PROFILE_SETTINGS = Collections.emptySet();
    /** Settings names whose changes are kept in the refresh-rate history. */
    public static final Set<String> REFRESH_RATE_SETTING = Set.of("peak_refresh_rate", "min_refresh_rate",
            "user_refresh_rate");

    private static final int XSPACE_USER_ID = 999;

    private MiuiSettings() {
    }

    /** Adds the OS's extra configuration fields; plain Android keeps none beyond its own. */
    public static void getConfigurationForUser(ContentResolver resolver, Configuration config, int userId) {
    }

    /** Settings.System with typed helpers. */
    public static final class System {
        public static final String MIUI_RECENTS_PRIVACY_THUMBNAIL_BLUR = "miui_recents_privacy_thumbnail_blur";

        private System() {
        }

        public static String getString(ContentResolver resolver, String name) {
            return Settings.System.getString(resolver, name);
        }

        public static String getStringForUser(ContentResolver resolver, String name, int userId) {
            return Settings.System.getStringForUser(resolver, name, userId);
        }

        public static boolean putString(ContentResolver resolver, String name, String value) {
            return Settings.System.putString(resolver, name, value);
        }

        public static int getInt(ContentResolver resolver, String name, int def) {
            return Settings.System.getInt(resolver, name, def);
        }

        public static boolean getBoolean(ContentResolver resolver, String name, boolean def) {
            return Settings.System.getInt(resolver, name, def ? 1 : 0) != 0;
        }

        public static boolean putBoolean(ContentResolver resolver, String name, boolean value) {
            return Settings.System.putInt(resolver, name, value ? 1 : 0);
        }

        public static boolean getBooleanForUser(ContentResolver resolver, String name, boolean def, int userId) {
            return Settings.System.getIntForUser(resolver, name, def ? 1 : 0, userId) != 0;
        }

        public static boolean putBooleanForUser(ContentResolver resolver, String name, boolean value, int userId) {
            return Settings.System.putIntForUser(resolver, name, value ? 1 : 0, userId);
        }

        /** Whether the OS makes this system setting public to apps; it adds none here. */
        public static boolean isMiuiPublicSettings(PackageInfo packageInfo, String name) {
            return false;
        }

        public static boolean belongToCrossXSpaceSettings(String key, int userId) {
            return userId == XSPACE_USER_ID && CROSS_PROFILE_SETTINGS.contains(key);
        }
    }

    /** Settings.Secure with typed helpers. */
    public static final class Secure {
        private Secure() {
        }

        public static boolean getBoolean(ContentResolver resolver, String name, boolean def) {
            return Settings.Secure.getInt(resolver, name, def ? 1 : 0) != 0;
        }
    }

    /** Settings.Global with typed helpers. */
    public static final class Global {
        private Global() {
        }

        public static boolean getBoolean(ContentResolver resolver, String name) {
            return Settings.Global.getInt(resolver, name, 0) != 0;
        }

        public static boolean putBoolean(ContentResolver resolver, String name, boolean value) {
            return Settings.Global.putInt(resolver, name, value ? 1 : 0);
        }
    }

    /** Secure settings shared with the second-space user; this device shares none. */
    public static final class XSpace {
        public static final Set<String> CROSS_PROFILE_SECURE_SETTINGS = Collections.emptySet();

        private XSpace() {
        }

        public static boolean belongToCrossXSpaceSecureSettings(String key, int userId) {
            return userId == XSPACE_USER_ID && CROSS_PROFILE_SECURE_SETTINGS.contains(key);
        }
    }

    /** Key-shortcut settings. */
    public static final class Key {
        private static final String TSM_CLIENT_PACKAGE = "com.miui.tsmclient";
        private static final Set<String> INPUT_SETTINGS_KEYS = Set.of("long_press_power_key",
                "long_press_home_key", "long_press_menu_key", "long_press_back_key", "double_click_power_key");

        private Key() {
        }

        public static boolean isInputSettingsKey(String name) {
            return name != null && INPUT_SETTINGS_KEYS.contains(name);
        }

        /** Whether the payment client that a key shortcut opens is installed. */
        public static boolean isTSMClientInstalled(Context context) {
            try {
                context.getPackageManager().getPackageInfo(TSM_CLIENT_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
    }

    /** Pressure-touch setting. */
    public static final class ForceTouch {
        private ForceTouch() {
        }

        public static boolean isEnabled(Context context) {
            return Settings.System.getInt(context.getContentResolver(), "force_touch_enabled", 0) != 0;
        }
    }

    /** Values pushed by the cloud-settings service, which reports nothing here: callers get their defaults. */
    public static final class SettingsCloudData {
        private SettingsCloudData() {
        }

        public static boolean getCloudDataBoolean(ContentResolver cr, String moduleName, String key, boolean defValue) {
            return defValue;
        }

        public static long getCloudDataLong(ContentResolver cr, String moduleName, String key, long defValue) {
            return defValue;
        }

        public static String getCloudDataString(ContentResolver cr, String moduleName, String key, String defValue) {
            return defValue;
        }
    }
}
