package com.miui.home.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

/**
 * Reads resources named by android.resource URIs: ".../package/id" or ".../package/type/name".
 */
public class UriResourceUtils {
    /** The android.resource URI ".../package/type/name" of the resource with that id. */
    public static Uri getResourceUri(Context context, int resId) {
        Resources res = context.getResources();
        return new Uri.Builder().scheme("android.resource")
                .authority(res.getResourcePackageName(resId))
                .appendPath(res.getResourceTypeName(resId))
                .appendPath(res.getResourceEntryName(resId))
                .build();
    }

    /** The string that the URI names, or null when it can't be found. */
    public static String getStringForUri(Context context, Uri uri) {
        String packageName = uri.getAuthority();
        List<String> segments = uri.getPathSegments();
        if (TextUtils.isEmpty(packageName) || segments.isEmpty()) {
            return null;
        }
        try {
            Resources res = context.getPackageManager().getResourcesForApplication(packageName);
            int id;
            if (segments.size() == 1) {
                id = Integer.parseInt(segments.get(0));
            } else {
                id = res.getIdentifier(segments.get(1), segments.get(0), packageName);
            }
            return id == 0 ? null : res.getString(id);
        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException | NumberFormatException e) {
            return null;
        }
    }
}
