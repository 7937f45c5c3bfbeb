/*
 * Static helpers used across the search code: reading the Branch key from manifest metadata,
 * hashing to hex, small JSON conveniences, launching apps through LauncherApps, checking whether
 * apps are installed or are the default home app, and working out a country code. Most methods
 * catch their own exceptions, log them through ErrorLogger and return a fallback value (null, "",
 * false) rather than throwing. The only shared state is the countryCode cache, which
 * getCountryCode fills.
 */
package io.branch.search;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.UserHandle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {
    /**
     * Cache written by getCountryCode; once it holds a non-empty value, later calls return it
     * without querying telephony again.
     */
    public static String countryCode;

    public static String fetchBranchKey(Context c) {
        if(c == null) return null;
        String branchKey = null;
        try {
            PackageManager pm = c.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA);
            if(ai.metaData != null) {
                final String testKey = "io.branch.sdk.BranchTestKey";
                final String liveKey = "io.branch.sdk.BranchKey";
                // The test key is chosen only when the test key entry is present and the TestMode
                // boolean is true; otherwise the live key is read.
                final String keyName =
                        ai.metaData.containsKey(testKey) && ai.metaData.getBoolean("io.branch.sdk.TestMode") ?
                                testKey :
                                liveKey;
                if(testKey.equals(keyName) && (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
                    // This exception is caught by the handler below, so a non-debuggable build
                    // using the test key logs the error and returns null.
                    throw new RuntimeException("Branch test key is used in release environment. Please switch to the live key.");
                }
                branchKey =  ai.metaData.getString(keyName);
            }
        } catch (Exception e) {
            ErrorLogger.log("Util.fetchBranchKey", e);
        }

        return branchKey;
    }

    public static String sha256Hex(String algoInput) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA256");
            digest.update(algoInput.getBytes());
            byte[] digestVal = digest.digest();

            StringBuilder b = new StringBuilder();
            for (byte dv : digestVal) {
                // Adding 0x100 forces three hex digits and substring(1) drops the leading 1, so
                // each byte gives exactly two digits: 0x0a becomes 266, "10a", then "0a"; -1
                // becomes 511, "1ff", then "ff".
                b.append(Integer.toString((dv & 0xff) + 0x100, 16).substring(1));
            }

            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            ErrorLogger.log("Util.sha256Hex", e);
        }
        // Reached only when the digest algorithm is unavailable.
        return "";
    }

    public static String optStringOrEmpty(JSONObject j, String key) {
        // Both a missing key and an explicit JSON null give "" here.
        return j.isNull(key) ? "" : j.optString(key, "");
    }

    public static JSONObject copyNonNull(JSONObject j) throws JSONException {
        JSONObject ret = new JSONObject();

        Iterator<String> keys = j.keys();
        while(keys.hasNext()) {
            String key = keys.next();
            Object val = j.opt(key);
            // opt returns null only for a missing key, so every key read from the iterator is
            // copied.
            if(val != null) {
                ret.put(key, val);
            }
        }

        return ret;
    }

    public static boolean isAppAvailable(Context c, String packageName, UserHandle userHandle) {
        // Without a user handle, this falls back to a plain package-manager lookup for the current
        // user.
        if(userHandle == null) return isAppInstalled(c, packageName);

        LauncherApps launcherApps = c.getSystemService(LauncherApps.class);
        List<LauncherActivityInfo> activities =
                launcherApps.getActivityList(packageName, userHandle);
        return !activities.isEmpty();
    }

    public static Locale getLocale(Context c) {
        return c.getResources().getConfiguration().getLocales().get(0);
    }

    public static boolean openApp(Context c, String packageName, UserHandle userHandle) {
        if(TextUtils.isEmpty(packageName)) return false;
        boolean success = false;

        LauncherApps launcherApps = c.getSystemService(LauncherApps.class);
        if(launcherApps == null) {
            ErrorLogger.log("Util.openApp", "launcherApps == null, should never happen");
            return false;
        }

        LauncherActivityInfo li = null;
        try {
            List<LauncherActivityInfo> activityList = launcherApps.getActivityList(packageName, userHandle);
            li = ListUtils.firstItem(activityList);
            // Launches the first launcher activity of the package in the given user's profile.
            launcherApps.startMainActivity(li.getComponentName(), userHandle, null, null);
            success = true;
        } catch (SecurityException e) {
            // Fall back to the app details screen when the main activity can't be started
            if(li != null) {
                // li is set only if the activity lookup succeeded before the SecurityException, so
                // the details screen can open only in that case.
                launcherApps.startAppDetailsActivity(li.getComponentName(), userHandle, null, null);
                success = true;
            }
        } catch (Exception e) {
            // Any other failure leaves success false.
            ErrorLogger.log("Util.openApp", packageName + "::" + userHandle, e);
        }

        return success;
    }

    @Deprecated
    public static String getCountryCode(Context c) {
        // The lookup order is SIM country, then network country (skipped on CDMA phones), then the
        // first configured locale's country. A null context throws inside the try and is logged,
        // and the locale step is skipped.
        if(TextUtils.isEmpty(countryCode)) {
            try {
                TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    countryCode = tm.getSimCountryIso();

                    if (TextUtils.isEmpty(countryCode) && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                        countryCode = tm.getNetworkCountryIso();
                    }
                }
            } catch (Exception e) {
                ErrorLogger.log("Util.getCountryCode", e);
            }

            if (c != null && TextUtils.isEmpty(countryCode)) {
                countryCode = getLocale(c).getCountry();
            }
        }

        if(TextUtils.isEmpty(countryCode)) {
            // Also applies when a cached value is absent and every source came back empty.
            countryCode = "US"; // default to the USA
        }

        // The uppercased result is stored back, so the cache always holds the uppercase form.
        return countryCode = countryCode.toUpperCase();
    }

    public static String getNetworkCountryCode(Context c) {
        String cc = "";
        try {
            TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                cc = tm.getNetworkCountryIso();
            }
        } catch (Exception e) {
            ErrorLogger.log("Util.getCountryCode", e);
        }

        // Gives "" when the telephony service is missing or throws.
        return cc.toUpperCase();
    }

    public static String getSimCountryCode(Context c) {
        String cc = "";
        try {
            TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                cc = tm.getSimCountryIso();
            }
        } catch (Exception e) {
            ErrorLogger.log("Util.getCountryCode", e);
        }

        return cc.toUpperCase();
    }

    public static boolean isAppInstalled(Context c, String packageName) {
        boolean installed;

        PackageManager pm = c.getPackageManager();
        try {
            pm.getPackageInfo(packageName, 0);
            installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            // Any other exception from getPackageInfo is not caught here.
            installed = false;
        }

        return installed;
    }

    public static boolean isDefaultLauncher(Context c) {
        final String pkgName = c.getApplicationContext().getPackageName();

        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        // MATCH_DEFAULT_ONLY resolves only activities that accept the default category. When the
        // user has not picked a home app, the result may not be an actual launcher, and then the
        // comparison fails.
        ResolveInfo resolveInfo = c.getPackageManager().resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY);
        if(resolveInfo != null) {
            final String launcherPackageName = resolveInfo.activityInfo.packageName;
            return pkgName.equals(launcherPackageName);
        }

        return false;
    }
}
