/*
 * Static helpers that read device facts: region, version name, SDK level, language, model, device
 * and product, plus a network check. System properties are read by reflection on
 * android.os.SystemProperties, and any exception there yields the given default.
 */
package com.miui.privacy.http;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.Locale;

public class CommercialHttpUtils {

    private static String region;

    private static String miuiVersion;

    public static String getMiuiRegion() {
        // Reread on every call. An empty property falls back to the default locale's country, so
        // for example an en_US locale gives "US".
        region = getSystemProperty("ro.miui.region", "");
        if (TextUtils.isEmpty(region)) {
            region = Locale.getDefault().getCountry();
        }
        return region == null ? "" : region;
    }

    @SuppressLint("PrivateApi")
    private static String getSystemProperty(String key, String defaultValue) {
        String value = defaultValue;
        try {
            // The "get" method is static, so invoke ignores the receiver passed to it.
            Class c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            value = (String) (get.invoke(c, key, defaultValue));
        } catch (Exception e) {
            // fall back to the default value
        }
        return value;
    }

    public static String getMiuiVersion() {
        // Cached after the first read, and "" is cached too, so an empty property is never read
        // again.
        if (miuiVersion == null) {
            miuiVersion = getSystemProperty("ro.miui.ui.version.name", "");
        }
        return miuiVersion == null ? "" : miuiVersion;
    }

    public static String getAndroidVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getDevice() {
        try {
            return Build.DEVICE;
        } catch (Throwable e) {
            e.getMessage();
        }
        return "";
    }

    public static String getProduct() {
        try {
            return Build.PRODUCT;
        } catch (Throwable e) {
            e.getMessage();
        }
        return "";
    }

    public static String getDevelopVersion() {
        return "stable";
    }

    public static class Network {

        /**
         * A null context counts as offline. An Activity is swapped for its Application before the
         * system service is looked up.
         */
        public static boolean isNetWorkConnected(Context context) {
            if (context == null) {
                return false;
            }
            if (context instanceof Activity) {
                context = ((Activity) context).getApplication();
            }
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when no network is active, and the result is true
            // for a connecting network as well as a connected one.
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            return info != null && info.isConnectedOrConnecting();
        }
    }

}
