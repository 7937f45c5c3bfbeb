package com.miui.home.common.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.UserHandle;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Grid sizes written as "XxY", and checks on installed activities and packages.
 */
public class ScreenUtils {
    private static final Pattern CELLS = Pattern.compile("(\\d+)x(\\d+)");

    /**
     * Reads a grid size such as "4x6" into out[0] (columns) and out[1] (rows); false, with out
     * unchanged, when the text holds none.
     */
    public static boolean parseCellsSize(String text, int[] out) {
        if (text == null) {
            return false;
        }
        Matcher matcher = CELLS.matcher(text);
        if (!matcher.find()) {
            return false;
        }
        out[0] = Integer.parseInt(matcher.group(1));
        out[1] = Integer.parseInt(matcher.group(2));
        return true;
    }

    public static boolean isActivityExist(Context context, ComponentName component) {
        if (component == null) {
            return false;
        }
        try {
            context.getPackageManager().getActivityInfo(component, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** True when some activity handles the action. */
    public static boolean isActivityExist(Context context, String action) {
        return new Intent(action).resolveActivity(context.getPackageManager()) != null;
    }

    /** The label of the package, or the package name when it has none or is not installed. */
    public static CharSequence getProviderName(Context context, String packageName, UserHandle user) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            return pm.getUserBadgedLabel(pm.getApplicationLabel(info), user);
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }
}
