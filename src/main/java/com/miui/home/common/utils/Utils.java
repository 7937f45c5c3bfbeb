/*
 * Static helpers the launcher uses for settings, locale, users, file checks, installed-package
 * checks and item flags. Most of them read the application context from ContextProvider, so it
 * must be set up first; the rest take a Context. Package lookups catch NameNotFoundException, log
 * it, and return false or 0 instead of throwing.
 */
package com.miui.home.common.utils;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Process;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.miui.home.common.ContextProvider;
import com.miui.home.data.IShortcutInfo;
import com.miui.home.library.compat.UserManagerCompat;
import com.miui.home.library.utils.Preconditions;
import com.miui.launcher.utils.ReflectUtils;

import java.io.File;
import java.util.Locale;

public class Utils {

    public static boolean isExperienceDefaultLayout(Context context) {
        // The setting must equal exactly 1; when it is missing it reads as 0, giving false.
        return Settings.Secure.getInt(context.getContentResolver(), "experience_new_layout", 0) == 1;
    }

    public static String getCurrentLanguage() {
        Configuration config = ContextProvider.INSTANCE.getAppContext().getResources().getConfiguration();
        Locale locale = config.locale;
        // Language and country joined by a hyphen: en and US give en-US, and a locale with no
        // country gives en-.
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    public static boolean isUserUnlocked(UserHandle user) {
        return UserManagerCompat.getInstance(ContextProvider.INSTANCE.getAppContext()).isUserUnlocked(user);
    }

    public static boolean isFileExist(String path) {
        // This assertion forbids calling it on the UI thread, so file checks run on a worker.
        Preconditions.assertNonUiThread();
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return new File(path).exists();
    }

    public static UserHandle getUserForSerialNumber(Context context, int serialNumber) {
        return UserManagerCompat.getInstance(context).getUserForSerialNumber(serialNumber);
    }

    /**
     * Values are joined through their toString with no quoting or escaping. Column id with [1, 2,
     * 3] gives id IN (1, 2, 3); an empty iterable gives id IN ().
     */
    public static String createDbSelectionQuery(String columnName, Iterable<?> values) {
        return String.format(
                Locale.ENGLISH, "%s IN (%s)", columnName, TextUtils.join(", ", values));
    }

    public static boolean equalsUser(UserHandle firstUser, UserHandle userHandleB) {
        // Two nulls count as equal; a single null never matches.
        if (firstUser == userHandleB) {
            return true;
        } else {
            if (firstUser == null || userHandleB == null) {
                return false;
            } else {
                return firstUser.equals(userHandleB);
            }
        }
    }

    public static void setRectSize(Rect rect, int width, int height) {
        int left = rect.left;
        int top = rect.top;
        // Keeps the top-left corner and changes only the size.
        rect.set(left, top, width + left, height + top);
    }

    public static boolean isPAVersionCodeCanShowClock() {
        try {
            PackageInfo packageInfo = ContextProvider.INSTANCE.getAppContext().getPackageManager().getPackageInfo("com.miui.personalassistant",
                    PackageManager.GET_META_DATA);
            long versionCode = packageInfo.getLongVersionCode();
            // True only when the package is installed and its long version code is above this
            // threshold. A missing package is logged and gives false.
            if (versionCode > 50809) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Utils", "isPAVersionCodeCanShowClock fail", e);
        }
        return false;
    }

    public static boolean isInWorkManagedMode() {
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) ContextProvider.INSTANCE.getAppContext().getSystemService (Context.DEVICE_POLICY_SERVICE);
        Object isDeviceManaged = ReflectUtils.invokeObject(
                devicePolicyManager.getClass(),
                devicePolicyManager, "isDeviceManaged", Boolean.class, new Class[]{});
        // A null result from the reflective call is treated as not managed.
        if (isDeviceManaged == null) {
            Log.i("Utils", "Is Device Managed null");
            return false;
        }

        Log.i("Utils", "Is Device Managed " + (Boolean) isDeviceManaged);
        return (Boolean) isDeviceManaged;
    }
    public static boolean isSecurityCenterSupportShareAPK() {
        try {
            ApplicationInfo applicationInfo = ContextProvider.INSTANCE.getAppContext().getPackageManager().getApplicationInfo("com.miui.securitycenter",
                    PackageManager.GET_META_DATA);
            // Missing metadata or a missing key reads as false.
            return applicationInfo.metaData != null
                    && applicationInfo.metaData.getBoolean("is_support_share_apk");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Utils", "isSecurityCenterSupportShareAPK fail", e);
        }
        return false;
    }

    public static long getAppVersionCodeLong(Context context, String pkgName) {
        long appVersionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
            appVersionCode = packageInfo.getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("Utils", "getAppVersionCode failure", e);
        }
        // Stays 0 when the package is not installed.
        return appVersionCode;
    }

    public static void updateRuntimeFlagsForActivityTarget(IShortcutInfo info, LauncherActivityInfo lai) {

        // Only adds flags; nothing already set on info is cleared here.
        ApplicationInfo appInfo = lai.getApplicationInfo();

        // Mark suspended apps
        if (PackageManagerHelper.isAppSuspended(appInfo)) {
            info.addRuntimeStatusFlags(4);
        }

        // Non-system apps get 128, system apps get 64
        int disabledState = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                ? 128 : 64;
        info.addRuntimeStatusFlags(disabledState);

        // Flag 256 needs all three conditions: running on Oreo or later, a target SDK of at least
        // O, and the activity belonging to this process's user.
        if (AndroidVersionUtils.ATLEAST_OREO && appInfo.targetSdkVersion >= Build.VERSION_CODES.O
                && Process.myUserHandle().equals(lai.getUser())) {
            info.addRuntimeStatusFlags(256);
        }
    }

}
