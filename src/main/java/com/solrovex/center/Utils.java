/*
 * Reads integer, boolean and string settings and resolves resource ids, all through one lazily
 * created context. Setting keys arrive Base64-encoded, with an optional default after a space.
 * getContext builds the context once via createContext and caches it in sContext, and
 * getContentResolver caches that context's resolver the same way, so every settings read shares
 * them. createContext reaches the initial Application by reflection and returns a package context
 * for "android", or null if any step fails.
 */
package com.solrovex.center;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.MiuiSettings;
import android.util.Base64;

import java.lang.reflect.InvocationTargetException;

import unnamed.PortUtil;

public final class Utils {
    private static Context sContext = null;
    private static ContentResolver sContentResolver = null;

    public static Context getContext() {
        if (sContext == null) {
            sContext = createContext();
        }
        return sContext;
    }

    private static ContentResolver getContentResolver() {
        if (sContentResolver == null) {
            sContentResolver = getContext().getContentResolver();
        }
        return sContentResolver;
    }

    // Inputs are Base64-encoded "key [default]" strings.
    private static String getContentResolverR(String str) {
        // Flag 0 is Base64.DEFAULT; the decoded bytes become a String in the platform default
        // charset.
        return new String(Base64.decode(str, 0));
    }

    public static int getInt(String str) {
        // Splitting on single spaces turns "a 5" into key "a" with default 5; with no second token
        // the default is 0, and a non-numeric second token throws NumberFormatException.
        String[] strings = getContentResolverR(str).split(" ");
        String key = strings[0];
        int defValue = 0;
        if (strings.length > 1) {
            defValue = Integer.parseInt(strings[1]);
        }
        return PortUtil.getInt(getContentResolver(), key, defValue);
    }

    public static boolean getBool(String str) {
        boolean flag = false;
        String[] strings = getContentResolverR(str).split(" ");
        String key = strings[0];
        int defValue = 0;
        if (strings.length > 1) {
            defValue = Integer.parseInt(strings[1]);
        }
        // Only a stored value of exactly 1 yields true, so 2 or -1 read as false.
        if (PortUtil.getInt(getContentResolver(), key, defValue) == 1) {
            flag = true;
        }
        return flag;
    }

    public static String getString(String str) {
        String[] strings = getContentResolverR(str).split(" ");
        String key = strings[0];
        String dstvalue = null;
        // Only the second token is kept, so any text after another space is dropped from the
        // default.
        if (strings.length > 1) {
            dstvalue = strings[1];
        }
        String value = MiuiSettings.System.getString(getContentResolver(), key);
        // A missing setting falls back to the decoded default, which is null when none was given.
        return value == null ? dstvalue : value;
    }

    public static int getRIdentifier(String name, String defType) {

        Context paramContext = getContext();
        String defPackage;

        // A trailing ".android" selects the framework package.
        if(name.endsWith(".android")) {
            defPackage = "android";
            // Eight is the length of ".android", so "icon.android" becomes "icon" looked up in the
            // "android" package.
            name = name.substring(0, name.length() - 8);
        } else {
            defPackage = paramContext.getPackageName();
        }

        // getIdentifier returns 0 when no resource matches.
        return paramContext.getResources().getIdentifier(name, defType, defPackage);
    }

    public static Context createContext() {
        Context context = null;
        try {
            Object o = Class
                    .forName("android.app.AppGlobals")
                    .getMethod("getInitialApplication")
                    .invoke(null);
            // When no Application is available yet, context stays null; sContext then stays null
            // too, so the next getContext call tries again.
            if (o instanceof Application) {
                Application app = (Application) o;
                context = app.createPackageContext("android",
                        Context.CONTEXT_INCLUDE_CODE);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException
                | IllegalAccessException | NoSuchMethodException e) {
            // Failures are only printed, and the method returns null.
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return context;
    }
}
