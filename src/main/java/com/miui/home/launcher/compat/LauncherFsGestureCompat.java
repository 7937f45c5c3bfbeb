/*
 * Rewrites a flattened component string through a fixed lookup table before it is used for gesture
 * animation. The table is filled once in a static block when the class loads. Callers pass a
 * "package/class" string and get back either the mapped value or the input unchanged. Some entries
 * point a component at another app's activity. Others map to an empty string.
 */
package com.miui.home.launcher.compat;

import android.util.Log;

import com.miui.home.library.utils.PkgUtils;

import java.util.HashMap;

public class LauncherFsGestureCompat {
    public static String TAG = "LauncherFsGestureCompat";

    /**
     * Keys and values are flattened component strings. This map is only written in the static
     * block, and getComponentName only reads it.
     */
    private static final HashMap<String, String> ANIM_COMPAT_MAP = new HashMap<>();

    static {
        ANIM_COMPAT_MAP.put("com.android.incallui/.InCallActivity", "com.android.contacts/.activities.TwelveKeyDialer");
        // These three keys are produced by PkgUtils at class-load time, so the map depends on that
        // helper when this class initializes.
        ANIM_COMPAT_MAP.put(PkgUtils.Companion.getSECURITY_CENTER_APP_LOCK().flattenToString(), "");
        ANIM_COMPAT_MAP.put(PkgUtils.Companion.getSECURITY_CENTER_APP_DETAIL().flattenToString(), "");
        ANIM_COMPAT_MAP.put(PkgUtils.Companion.getSECURITY_CENTER_NEW_APP_LOCK().flattenToString(), "");
        ANIM_COMPAT_MAP.put("com.miui.securitycenter/com.miui.antispam.ui.activity.MainActivity", "com.android.mms/com.android.mms.ui.MmsTabActivity");
        ANIM_COMPAT_MAP.put("com.miui.securitycore/com.miui.xspace.ui.activity.XSpaceSettingActivity", "com.android.settings/.MainSettings");
        ANIM_COMPAT_MAP.put("com.android.updater/.MainActivity", "com.android.settings/.MainSettings");
        ANIM_COMPAT_MAP.put("com.miui.securitycenter/com.miui.permcenter.permissions.SystemAppPermissionDialogActivity", "");
        ANIM_COMPAT_MAP.put("com.google.android.googlequicksearchbox/com.google.android.apps.gsa.monet.MonetActivity", "");
        ANIM_COMPAT_MAP.put("com.miui.securityadd/com.miui.gamebooster.GameBoosterRichWebActivity", "");
        ANIM_COMPAT_MAP.put("com.miui.securitycenter/com.miui.powercenter.legacypowerrank.PowerDetailActivity", "");
        ANIM_COMPAT_MAP.put("com.celltick.lockscreen/.start6.MainActivity", "");
        ANIM_COMPAT_MAP.put("com.celltick.lockscreen/.SplashDismissKeyguardActivity", "");
    }

    /**
     * Returns the table's value for an exact key match, otherwise the input. For example,
     * "com.android.updater/.MainActivity" becomes "com.android.settings/.MainSettings". A key
     * mapped to "" gives back "", because only a null lookup keeps the original string.
     */
    public static String getComponentName(String component) {
        String componentMap = ANIM_COMPAT_MAP.get(component);
        if (componentMap != null) {
            Log.d(TAG, "getComponentName, map component from=" + component + ", to=" + componentMap);
            component = componentMap;
        }
        return component;
    }
}
