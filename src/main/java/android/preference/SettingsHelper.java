/*
 * Reads and writes system settings through one lazily created context and content resolver.
 * createContext uses reflection to reach the initial application and to derive a package context
 * for the "android" package. getCon caches that context in sCon, and getCR caches its content
 * resolver in sCR. Every getter and setter goes through getCR. Booleans are stored as ints, 1 for
 * true and 0 for false. getAnimId uses the same context to swap an animation resource for one
 * named by a setting.
 */
package android.preference;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;

public final class SettingsHelper {
    private static Context sCon;
    private static ContentResolver sCR;
    /**
     * Returns null when the class or method can't be found or invoked, or when the package context
     * can't be created; each failure is only logged. The reflected method is static, so the
     * receiver passed to invoke is ignored.
     */
    private static Context createContext() {
        Context context = null;
        try {
            Class cls = Class.forName("android.app.AppGlobals");
            try {
                Object obj = cls.getMethod("getInitialApplication", new Class[0]).invoke(new Object(), new Object[0]);
                // A result that is not an Application, including null, falls through to the final
                // return of null.
                if (obj instanceof Application) {
                    try {
                        return ((Application) obj).createPackageContext("android", 2);
                    } catch (PackageManager.NameNotFoundException e) {
                        Log.d("myapp", "CreateContext error");
                        return context;
                    }
                }
            } catch (NoSuchMethodException e2) {
                Log.d("myapp", "No find getInitialApplication method ");
                return context;
            } catch (IllegalAccessException e3) {
                Log.d("myapp", "No invoke metod ");
                return context;
            } catch (InvocationTargetException e4) {
                Log.d("myapp", "No invoke metod ");
                return context;
            }
        } catch (ClassNotFoundException e5) {
            Log.d("myapp", "No find AppGlobals.class");
        }
        return context;
    }

    /**
     * Returns animId unchanged unless the system_animation setting holds something other than
     * "stock" and a matching anim resource exists in the android package. Example: a setting of
     * "fancy" and a resource named android:anim/fade_in gives the lookup name fancy_fade_in. If
     * getIdentifier returns 0 for that name, the original id is kept.
     */
    public static int getAnimId(int animId) {
        String stringofSettings = getStringofSettings("system_animation");
        if (stringofSettings != null && !stringofSettings.equals("stock")) {
            Resources resources = getCon().getResources();
            String resourceName = resources.getResourceName(animId);
            if (resourceName != null) {
                // Resource names have the form package:type/entry, so the text after the slash is
                // the bare entry name.
                int indexOf = resourceName.indexOf("/");
                if (indexOf > 0) {
                    int identifier = resources.getIdentifier(stringofSettings + "_" + resourceName.substring(indexOf + 1, resourceName.length()), "anim", "android");
                    if (identifier != 0) {
                        animId = identifier;
                    }
                }
            }
        }
        return animId;
    }

    public static boolean getBoolofSettings(String name) {
        // A missing setting reads as 0, so it is false; any stored value other than 1 is also
        // false.
        return Settings.System.getInt(getCR(), name, 0) == 1;
    }

    public static boolean getBoolofSettings(String name, int def) {
        // The default goes through the same comparison, so def 1 makes a missing setting read
        // true.
        return Settings.System.getInt(getCR(), name, def) == 1;
    }

    /**
     * Cached after the first call, so all later reads and writes share one resolver.
     */
    private static ContentResolver getCR() {
        if (sCR == null) {
            sCR = getCon().getContentResolver();
        }
        return sCR;
    }

    /**
     * If creation fails, sCon stays null and the next call tries again.
     */
    public static Context getCon() {
        if (sCon == null) {
            sCon = createContext();
        }
        return sCon;
    }

    public static int getIntofSettings(String name) {
        return Settings.System.getInt(getCR(), name, 0);
    }

    public static int getIntofSettings(String name, int def) {
        return Settings.System.getInt(getCR(), name, def);
    }

    public static int getIntofSettingsForUser(String name, int def, int userid) {
        return Settings.System.getIntForUser(getCR(), name, def, userid);
    }

    public static int getIntofSettingss(String name) {
        return Settings.System.getInt(getCR(), name, 0);
    }

    public static long getLongofSettings(String name) {
        return Settings.System.getLong(getCR(), name, 0);
    }

    public static long getLongofSettings(String name, long def) {
        return Settings.System.getLong(getCR(), name, def);
    }

    public static String getStringofSettings(String name) {
        // Returns null when the setting has never been written.
        return Settings.System.getString(getCR(), name);
    }

    public static String getStringofSettings(String name, String def) {
        // Only a missing setting (null) falls back to def; an empty stored string is returned as
        // it is.
        String me = Settings.System.getString(getCR(), name);
        return me != null ? me : def;
    }

    public static void putBoolinSettings(String name, boolean val) {
        // Stores 1 or 0, which is what the boolean getters compare against.
        Settings.System.putInt(getCR(), name, val ? 1 : 0);
    }

    public static void putIntinSettings(String name, int val) {
        Settings.System.putInt(getCR(), name, val);
    }

    public static void putLonginSettings(String name, long val) {
        Settings.System.putLong(getCR(), name, val);
    }

    public static void putStringinSettings(String name, String val) {
        Settings.System.putString(getCR(), name, val);
    }
}
