/*
 * Reads customization feature values (booleans, ints, floats, strings, string lists, int arrays
 * and string maps) from a system service registered with the ServiceManager under SERVICE_NAME,
 * and sends change notifications to it. Every public method gets the shared proxy through
 * getService and makes one call on it. The per-phone variants also pass a phoneId. Any exception
 * is logged under TAG and swallowed, whether it comes from the binder call or from a missing
 * service, so scalar getters return the caller's default and the list, array and map getters
 * return null.
 */
package miui.os;

import android.os.Bundle;
import android.os.IBinder;
import android.os.ServiceManager;
import android.util.Log;

import java.util.List;
import java.util.Map;

public class HyperOSCustFeatureResolve {
    public static final String SERVICE_NAME = "HyperOSCustFeatureResolve";
    private static final String TAG = "HyperOSCustFeatureResolve";
    /**
     * Proxy shared by every caller in the process; it is written only inside getService, under the
     * class lock, and nothing here resets it.
     */
    private static IHyperOSCustFeatureResolve sService = null;

    /**
     * Being static synchronized, concurrent first calls perform a single lookup. If the lookup
     * yields no interface, sService stays null and the next call looks again. The caller's method
     * call on null then throws NullPointerException, which that caller's catch turns into its
     * fallback value.
     */
    private static synchronized IHyperOSCustFeatureResolve getService() {
        if (sService == null) {
            IBinder binder = ServiceManager.getService(SERVICE_NAME);
            sService = IHyperOSCustFeatureResolve.Stub.asInterface(binder);
        }
        return sService;
    }

    /**
     * action and extras are passed through unchanged; a failure is only logged and is not reported
     * back to the caller.
     */
    public static void notifyCustFeatureResolve(String action, Bundle extras) {
        try {
            getService().notifyCustFeatureResolve(action, extras);
        } catch (Exception ex) {
            Log.e(TAG, "Occur Exception when notifyCustFeatureResolve", ex);
        }
    }

    /**
     * Same call as notifyCustFeatureResolve, with the fixed action "cota-carrier-change" and null
     * extras.
     */
    public static void notifyCotaFeatureResolve() {
        try {
            getService().notifyCustFeatureResolve("cota-carrier-change", null);
        } catch (Exception ex) {
            Log.e(TAG, "Occur Exception when notifyCotaFeatureResolve", ex);
        }
    }

    /**
     * def is passed on to the service and is also what this method returns if the call throws. For
     * example, with no service registered, getBoolean("k", true) returns true.
     */
    public static boolean getBoolean(String key, boolean def) {
        try {
            return getService().getCustResolveBooleanFeature(key, def);
        } catch (Exception ex) {
            Log.e(TAG, "Occur Exception when getBoolean", ex);
        }
        return def;
    }

    /**
     * The int, float and string getters below follow exactly the getBoolean pattern of forwarding
     * def and returning it on failure.
     */
    public static int getInt(String key, int def) {
        try {
            return getService().getCustResolveIntFeature(key, def);
        } catch (Exception ex) {
            Log.e(TAG, "Occur Exception when getInt", ex);
        }
        return def;
    }

    public static float getFloat(String key, float def) {
        try {
            return getService().getCustResolveFloatFeature(key, def);
        } catch (Exception ex) {
            Log.e(TAG, "Occur Exception when getFloat", ex);
        }
        return def;
    }

    public static String getString(String key, String def) {
        try {
            return getService().getCustResolveStringFeature(key, def);
        } catch (Exception ex) {
            Log.e(TAG, "Occur Exception when getString", ex);
        }
        return def;
    }

    /**
     * There is no default parameter here, so null comes back on any failure and callers must check
     * for it before use.
     */
    public static List<String> getStringArray(String key) {
        try {
            return getService().getCustResolveStringArrayFeature(key);
        } catch (Exception ex) {
            Log.e(TAG, "Occur Exception when getStringArray", ex);
        }
        return null;
    }

    public static int[] getIntArray(String key) {
        try {
            return getService().getCustResolveIntArrayFeature(key);
        } catch (Exception ex) {
            Log.e(TAG, "Occur Exception when getIntArray", ex);
        }
        return null;
    }

    public static Map<String, String> getMap(String key) {
        try {
            return getService().getCustResolveMapFeature(key);
        } catch (Exception ex) {
            Log.e(TAG, "Occur Exception when getMap", ex);
        }
        return null;
    }

    /**
     * phoneId is forwarded as given, with no range check in this class, and def is returned when
     * the call throws, as in getBoolean.
     */
    public static boolean getBooleanForPhoneId(int phoneId, String key, boolean def) {
        try {
            return getService().getSimCustResolveBooleanFeature(phoneId, key, def);
        } catch (Exception ex) {
            Log.e(TAG, "Occur Exception when getBooleanForPhoneId", ex);
        }
        return def;
    }

    public static int getIntForPhoneId(int phoneId, String key, int def) {
        try {
            return getService().getSimCustResolveIntFeature(phoneId, key, def);
        } catch (Exception ex) {
            Log.e(TAG, "Occur Exception when getIntForPhoneId", ex);
        }
        return def;
    }

    public static float getFloatForPhoneId(int phoneId, String key, float def) {
        try {
            return getService().getSimCustResolveFloatFeature(phoneId, key, def);
        } catch (Exception ex) {
            Log.e(TAG, "Occur Exception when getFloatForPhoneId", ex);
        }
        return def;
    }

    public static String getStringForPhoneId(int phoneId, String key, String def) {
        try {
            return getService().getSimCustResolveStringFeature(phoneId, key, def);
        } catch (Exception ex) {
            Log.e(TAG, "Occur Exception when getStringForPhoneId", ex);
        }
        return def;
    }

    /**
     * Like their phone-independent counterparts, the per-phone list, array and map getters return
     * null on failure.
     */
    public static List<String> getStringArrayForPhoneId(int phoneId, String key) {
        try {
            return getService().getSimCustResolveStringArrayFeature(phoneId, key);
        } catch (Exception ex) {
            Log.e(TAG, "Occur Exception when getStringArrayForPhoneId", ex);
        }
        return null;
    }

    public static int[] getIntArrayForPhoneId(int phoneId, String key) {
        try {
            return getService().getSimCustResolveIntArrayFeature(phoneId, key);
        } catch (Exception ex) {
            Log.e(TAG, "Occur Exception when getIntArrayForPhoneId", ex);
        }
        return null;
    }

    public static Map<String, String> getMapForPhoneId(int phoneId, String key) {
        try {
            return getService().getSimCustResolveMapFeature(phoneId, key);
        } catch (Exception ex) {
            Log.e(TAG, "Occur Exception when getMapForPhoneId", ex);
        }
        return null;
    }
}
