/*
 * Builds an AppMeta for an app, looked up by app id or Android package name, on a background task
 * in the common pool. Each public query puts its key into a Bundle and sends it with method
 * getAppInfo to the app_meta content provider. The reply may then be swapped for a phone or pad
 * sub-bundle. The local package manager supplies the name and icon first, and the provider's
 * values are the fallback. When the provider returns nothing but a package name is known, a
 * reduced meta is built from local data only.
 */
package com.xiaomi.dist.appmeta;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.xiaomi.dist.handoff.AppMeta;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

public final class AppMetaProvider {

    /**
     * Same as the three-argument form with deviceType 0, so the provider's default meta is used.
     */
    public static Future<AppMeta> query(Context context, int appId) {
        return query(context, appId, 0);
    }

    public static Future<AppMeta> query(Context context, String androidPackageName) {
        return query(context, androidPackageName, 0);
    }

    public static Future<AppMeta> query(Context context, int appId, int deviceType) {
        Bundle bundle = new Bundle();
        bundle.putInt("appId", appId);
        return query(context, bundle, deviceType);
    }

    public static Future<AppMeta> query(
            Context context, String androidPackageName, int deviceType) {
        Bundle bundle = new Bundle();
        bundle.putString("androidPackageName", androidPackageName);
        return query(context, bundle, deviceType);
    }

    /**
     * Runs asynchronously, so any exception, including the unknown device type, completes the
     * returned future exceptionally and is seen only through get(). Example: deviceType 1 with a
     * reply holding extMetaPhone uses that sub-bundle for every field below, appId included.
     */
    private static Future<AppMeta> query(Context context, Bundle bundle, int deviceType) {
        return CompletableFuture.supplyAsync(() -> {
            Bundle rst = queryProvider(context, "getAppInfo", bundle);
            AppMeta appMeta;
            // 0 keeps the default meta, 1 and 2 prefer the phone or pad specific meta
            switch (deviceType) {
                case 0:
                    break;
                case 1:
                    // If the provider returned null, types 1 and 2 reach the local fallback
                    // below just as type 0 does.
                    Bundle extMetaPhone = rst == null ? null : rst.getBundle("extMetaPhone");
                    if (extMetaPhone != null) {
                        rst = extMetaPhone;
                    }
                    break;
                case 2:
                    Bundle extMetaPad = rst == null ? null : rst.getBundle("extMetaPad");
                    if (extMetaPad != null) {
                        rst = extMetaPad;
                    }
                    break;
                default:
                    throw new RuntimeException("device type error");
            }
            // Set only when the caller queried by package name; a query by appId leaves it null,
            // so the package then comes from the provider reply.
            String rawAndroidPkgName = bundle.getString("androidPackageName");
            if (rst != null) {
                String androidPackage;
                if (TextUtils.isEmpty(rawAndroidPkgName)) {
                    androidPackage = rst.getString("androidPackageName");
                } else {
                    androidPackage = rawAndroidPkgName;
                }
                // The local label wins over the provider's name, which is used only when the
                // package isn't installed here or its label isn't a String.
                String name = getAppName(context, androidPackage);
                if (TextUtils.isEmpty(name)) {
                    name = rst.getString("name");
                }
                String iconUri = rst.getString("iconUri");
                Drawable iconDrawable = getAppIcon(context, androidPackage, iconUri);
                // A missing appId becomes 0 and a missing supportHandoff becomes true.
                return new AppMeta(
                        rst.getInt("appId", 0),
                        name,
                        androidPackage,
                        rst.getString("winPackageName"),
                        iconUri, iconDrawable,
                        rst.getBoolean("supportHandoff", true));
            } else if (!TextUtils.isEmpty(rawAndroidPkgName)) {
                // The provider gave nothing, so the meta is built from the local package alone,
                // with appId 0, no winPackageName or icon URI, and handoff marked unsupported.
                String appName = getAppName(context, rawAndroidPkgName);
                Drawable icon = getAppIcon(context, rawAndroidPkgName, null);
                appMeta = new AppMeta(
                        0, appName, rawAndroidPkgName, null, null, icon, false);
            } else {
                // Queried by appId and the provider gave nothing: the future completes with null.
                appMeta = null;
            }
            return appMeta;
        });
    }

    /**
     * Returns null without a Context; otherwise returns the provider's reply, which may itself be
     * null.
     */
    private static Bundle queryProvider(Context context, String method, Bundle bundle) {
        if (context == null) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        Uri uri = Uri.parse("content://com.xiaomi.dist.provider.app_meta");
        return resolver.call(uri, method, null, bundle);
    }

    /**
     * Returns null when the Context is null, the package is unknown, or the label is a
     * CharSequence other than String.
     */
    private static String getAppName(Context context, String appPackage) {
        String appName = null;
        PackageManager pm = getPackageManager(context);
        if (pm != null && appPackage != null) {
            CharSequence label;
            try {
                label = pm.getApplicationLabel(
                        pm.getApplicationInfo(appPackage, 0));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                label = null;
            }
            if (label instanceof String) {
                appName = (String) label;
            }
        }
        return appName;
    }

    /**
     * The installed package's icon comes first. Only if there is none and a URL is given is an
     * http or https URL fetched through ImageUtils; any other scheme is opened as a content URI.
     */
    private static Drawable getAppIcon(Context context, String appPackage, String url) {
        Drawable icon = getIconByPm(context, appPackage);
        return icon == null && url != null ?
                (url.startsWith("http") ? ImageUtils.getDrawableFromUrl(context, url)
                        : getIconByUri(context, url)) : icon;
    }

    private static Drawable getIconByPm(Context context, String appPackage) {
        PackageManager pm = getPackageManager(context);
        try {
            if (pm != null && appPackage != null) {
                return pm.getApplicationIcon(appPackage);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Any failure while opening or decoding is logged and yields null, and the descriptor is
     * closed in every case.
     */
    private static Drawable getIconByUri(Context context, String uriStr) {
        Drawable drawable = null;
        AssetFileDescriptor afd = null;
        try {
            afd = context.getContentResolver().openAssetFileDescriptor(Uri.parse(uriStr), "r");
            Bitmap bitmap = BitmapFactory.decodeStream(afd.createInputStream());
            drawable = new BitmapDrawable(context.getResources(), bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return drawable;
    }

    private static PackageManager getPackageManager(Context context) {
        return context == null ? null : context.getPackageManager();
    }
}
