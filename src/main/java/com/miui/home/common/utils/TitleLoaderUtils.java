/*
 * Turns a stored title into display text. android.resource URIs and resource names of the form
 * package:type/name are resolved to strings, and anything else is returned as given.
 */
package com.miui.home.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public class TitleLoaderUtils {
    public static CharSequence loadTitle(Context context, CharSequence title) {
        // Null or empty titles, and titles that start with a decimal digit, skip resource lookup
        // and are returned unchanged. A name that resolves to no id is also returned unchanged.
        if (!TextUtils.isEmpty(title) && title.toString().startsWith("android.resource")) {
            return UriResourceUtils.getStringForUri(context, Uri.parse(title.toString()));
        }
        if (!TextUtils.isEmpty(title) && -1 == Character.digit(title.charAt(0), 10)) {
            String titleStr = title.toString();
            Resources res = resolveResources(context, titleStr);
            if (res != null) {
                int id = res.getIdentifier(titleStr, null, null);
                if (id != 0) {
                    return res.getString(id);
                }
            }
        }
        return title;
    }

    /**
     * A title starting with this app's package name uses its own resources. Otherwise the text
     * before the first ':' names the package, e.g. "com.x:string/t" gives com.x. A leading ':'
     * falls back to this app's package, no ':' gives null, and an unknown package prints a stack
     * trace and gives null.
     */
    private static Resources resolveResources(Context context, String titleStr) {
        if (titleStr.startsWith(context.getPackageName())) {
            return context.getResources();
        }
        try {
            int length = titleStr.indexOf(':');
            if (length == -1) {
                return null;
            }
            String packageName = length > 0 ? titleStr.substring(0, length) : context.getPackageName();
            if (length == 0) {
                Log.w("TitleLoaderUtils", "resolveResources loadTitle: title=" + titleStr + ", pkgName=" + packageName);
            }
            return context.getPackageManager().getResourcesForApplication(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
