/*
 * Reports which apps from the parsed preinstall config the system treats as preinstalled,
 * publishing one JSON event to a PubSub topic chosen by device region. trackPAIConfig is the entry
 * point. It checks for a global build and a network, reads the package map from
 * AutoInstallsParser, and passes it to reportWithPubSub. reportWithPubSub builds the tracker, adds
 * device, build version, region and per-package flags, and publishes. State lives in
 * PAISharedPreferencesUtil: a done flag stops every later report, and a retry counter delays the
 * failure report. System properties and the preinstall check are read by reflection and fall back
 * to empty or false.
 */
package com.mi.preinstall;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.ot.pubsub.Configuration;
import com.ot.pubsub.PubSubTrack;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PAIRecordUtil {
    /**
     * Report the preinstall apps result when the apps config file is parsed.
     */
    public synchronized static void trackPAIConfig(final Context context) {
        if (!isInternationBuild()) {
            return;
        }
        if (!PAISharedPreferencesUtil.getBoolean(context,
                "is_pai_report", false)) {
            if (!isNetworkAvailable(context)) {
                return;
            }
            Map<String, String> paiPackageMap = AutoInstallsParser.getPAIPackageMap(context);
            if (paiPackageMap != null && !paiPackageMap.isEmpty()) {
                reportWithPubSub(context, 1, paiPackageMap);
            } else {
                // An empty or null map is retried three times before a failure is sent. Counts 0,
                // 1 and 2 become 1, 2 and 3 with no report, and the fourth such call sees 3 and
                // reports success 0 with no package list.
                int needRetry = PAISharedPreferencesUtil.getInt(context,
                        "pai_retry_count", 0);
                if (needRetry < 3) {
                    PAISharedPreferencesUtil.putInt(context,
                            "pai_retry_count", ++needRetry);
                } else {
                    reportWithPubSub(context, 0, null);
                }
            }
        }
    }

    /**
     * success is 1 when the map had entries and 0 after the retries ran out, in which case
     * packageMap is null.
     */
    private static void reportWithPubSub(Context context, int success,
        Map<String, String> packageMap) {
        PubSubTrack pubSubTrack = initPubSub(context);
        if (pubSubTrack != null) {
            try {
                // The topic comes from the ro.miui.region property, and an empty region falls
                // through to the OTHER topic.
                String topic = getCountryTopic(getRegion());
                if (TextUtils.isEmpty(topic)) {
                    return;
                }
                final String TYPE_SUCCESS = "pai_success";
                final String TYPE_DEVICE = "device_model";
                final String TYPE_DEVICE_VERSION = "device_version";
                final String TYPE_REGION = "region";
                final String TYPE_PREINSTALL_APPS = "pl";
                JSONObject eventJson = new JSONObject();
                eventJson.put(TYPE_SUCCESS, success);
                eventJson.put(TYPE_DEVICE, getDevice());
                eventJson.put(TYPE_DEVICE_VERSION, getMIUIVersion());
                eventJson.put(TYPE_REGION, getRegion());
                // org.json drops a key whose value is null, so pl is left out of failure reports
                // and whenever no array could be built.
                eventJson.put(TYPE_PREINSTALL_APPS, allReadyPreinstall(packageMap));
                pubSubTrack.publish(topic, eventJson.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Stored even when the tracker could not be created or building the JSON threw, so any
        // attempt that gets here ends all later reporting.
        PAISharedPreferencesUtil.putBoolean(context,
            "is_pai_report", true);
    }

    /**
     * Builds a fresh tracker on each call. Any exception from configuration or creation is logged
     * and turned into null, which makes reportWithPubSub skip publishing.
     */
    private static PubSubTrack initPubSub(Context context) {
        try {
            Configuration conf = new Configuration.Builder()
                                     .setProjectId("YOUR_PROJECT_ID")
                                     .setPrivateKeyId(Base64Decoder.decode(
                                             "MGY2NTc1ZTFkNjY2Mzk5OWI3NjZhNWM1MjdlYzUwNGNhNzFmZGQ3YQ=="))
                                     .setInternational(true)
                                     .setNeedGzipAndEncrypt(true)
                                     .build();
            return PubSubTrack.createInstance(context, conf);
        } catch (Exception exception) {
            Log.e("PAI", "init error");
        }
        return null;
    }

    /**
     * Maps each key to an object {p: name, t: 1 or 0}, where t says whether the system reports the
     * package as preinstalled; map values are ignored. For example, keys a.b and c.d with only a.b
     * preinstalled give [{p:a.b,t:1},{p:c.d,t:0}] in key-set order.
     */
    private static JSONArray allReadyPreinstall(Map<String, String> packageMap) {
        if (packageMap == null || packageMap.isEmpty()) {
            return null;
        }
        try {
            JSONArray jsonArray = new JSONArray();
            Set<String> keys = packageMap.keySet();
            for (String key : keys) {
                boolean preAppInstalled = isPreinstallApp(key);
                JSONObject object = new JSONObject();
                object.put("p", key);
                object.put("t", preAppInstalled ? 1 : 0);
                jsonArray.put(object);
            }
            return jsonArray;
        } catch (JSONException e) {
            Log.e("PAI", "checkPreinstall e :" + e);
        }
        return null;
    }

    /**
     * Calls the static isPreinstalledPackage on miui.os.MiuiInit by reflection. If the class or
     * method is absent or the call throws, the package counts as not preinstalled.
     */
    private static boolean isPreinstallApp(String packageName) {
        boolean preinstallApp = false;
        try {
            Class<?> miuiInitClass = Class.forName("miui.os.MiuiInit");
            Method isPreinstallPackage =
                    miuiInitClass.getMethod("isPreinstalledPackage", String.class);
            preinstallApp = (boolean) isPreinstallPackage.invoke(null, packageName);
        } catch (Exception exception) {
            Log.e("PAI", "isPreinstalledPackage failed:", exception);
        }
        return preinstallApp;
    }

    private static String getDevice() {
        return TextUtils.isEmpty(Build.DEVICE) ? "" : Build.DEVICE;
    }

    private static String getMIUIVersion() {
        return TextUtils.isEmpty(Build.VERSION.INCREMENTAL) ? ""
                                                            : Build.VERSION.INCREMENTAL;
    }

    /**
     * Reads ro.miui.region through the hidden SystemProperties.get, with an empty default; any
     * reflection failure also yields an empty string.
     */
    private static String getRegion() {
        try {
            Method getProp = Class.forName("android.os.SystemProperties")
                                     .getMethod("get", String.class, String.class);
            String region = (String)getProp.invoke(null, "ro.miui.region", "");
            return TextUtils.isEmpty(region) ? "" : region;
        } catch (Exception e) {
            Log.e("PAI", "getRegion e : ", e);
        }
        return "";
    }

    /**
     * True only when ro.product.mod_device contains _global. A missing property reads as empty and
     * gives false, as does any reflection failure.
     */
    private static boolean isInternationBuild() {
        try {
            Method getProp = Class.forName("android.os.SystemProperties")
                                     .getMethod("get", String.class, String.class);
            String modDevice = (String)getProp.invoke(null, "ro.product.mod_device", "");
            return modDevice != null && modDevice.contains("_global");
        } catch (Exception e) {
            Log.e("PAI", "getRegion e : ", e);
        }
        return false;
    }

    /**
     * Only the active network is considered; a null context or no active network counts as
     * offline.
     */
    private static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager)context.getSystemService(
                            Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            return (info != null && info.isAvailable());
        }
        return false;
    }

    /**
     * The match ignores case, so in and IN both map to the IN topic, while null, empty or any
     * other code goes to OTHER.
     */
    private static String getCountryTopic(String countryCode) {
        if ("IN".equalsIgnoreCase(countryCode)) {
            return "preinstall_log_IN";
        } else if ("RU".equalsIgnoreCase(countryCode)) {
            return "preinstall_log_RU";
        } else {
            return "preinstall_log_OTHER";
        }
    }
}
