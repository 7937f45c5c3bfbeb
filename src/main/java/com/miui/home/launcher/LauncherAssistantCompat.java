/*
 * Base for the launcher's assistant-client bridges. It holds the launcher and the target package
 * name, and makes subclasses supply client refresh and teardown. newInstance picks the concrete
 * subclass and package from three things: the build type, whether the new global assistant is
 * installed, and DeviceConfig.isUseGoogleMinusScreen. CAN_SWITCH_MINUS_SCREEN and
 * ONLY_USE_GOOGLE_MINUS_SCREEN are computed at class load from client-id system properties, the
 * current region and an OTA flag. resetRSAConstants recomputes both after rereading one of those
 * properties.
 */
package com.miui.home.launcher;

import android.util.Log;

import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.launcher.allapps.LauncherMode;
import com.miui.launcher.utils.MiuiSettingsUtils;

import miui.os.Build;

public abstract class LauncherAssistantCompat implements LauncherCallbacks {
    protected final BaseLauncher mLauncher;

    /**
     * Non-international builds always get LauncherAssistantCompatMIUI. International builds get
     * LauncherAssistantCompatGoogle except when the new global assistant is installed and the
     * Google screen is not chosen. Example: an international build with the new assistant absent
     * and the Google screen off gets LauncherAssistantCompatGoogle, bound to the
     * com.mi.android.globalminusscreen package rather than the search-box one.
     */
    public static LauncherAssistantCompat newInstance(BaseLauncher launcher) {
        if (Build.IS_INTERNATIONAL_BUILD) {
            if (ApplicationConfig.isNewGlobalAssistantInstalled()) {
                if (DeviceConfig.isUseGoogleMinusScreen()) {
                    Log.d("LauncherAssistantCompat", "isUseGoogleMinusScreen");
                    return new LauncherAssistantCompatGoogle(launcher, "com.google.android.googlequicksearchbox");
                } else {
                    Log.d("LauncherAssistantCompat", "isUseNewMIUIMinusScreen");
                    return new LauncherAssistantCompatMIUI(launcher, "com.mi.globalminusscreen");
                }
            } else {
                if (DeviceConfig.isUseGoogleMinusScreen()) {
                    Log.d("LauncherAssistantCompat", "isUseGoogleMinusScreen");
                    return new LauncherAssistantCompatGoogle(launcher, "com.google.android.googlequicksearchbox");
                } else {
                    Log.d("LauncherAssistantCompat", "isUseMIUIMinusScreen");
                    return new LauncherAssistantCompatGoogle(launcher, "com.mi.android.globalminusscreen");
                }
            }
        } else {
            Log.d("LauncherAssistantCompat", "PACKAGE_PERSONAL_ASSISTANT");
            return new LauncherAssistantCompatMIUI(launcher, "com.miui.personalassistant");
        }
    }

    /**
     * Read at class load with an empty-string default. resetRSAConstants rereads this property but
     * not CLIENT_ID_BASE_4_0.
     */
    public static String CLIENT_ID_BASE = MiuiSettingsUtils.getStringFromSystemProperites("ro.com.miui.rsa", "");

    public static String CLIENT_ID_BASE_4_0 = MiuiSettingsUtils.getStringFromSystemProperites("ro.com.miui.rsa.search", "");


    /**
     * True if either client id appears in its DeviceConfig select list, or if the OTA flag is set.
     * Static initializers run in text order, so this must stay below both client-id fields; placed
     * above them, it would see null.
     */
    public static boolean CAN_SWITCH_MINUS_SCREEN =
            DeviceConfig.SELECT_MINUS_SCREEN_CLIENT_ID_4_0.contains(CLIENT_ID_BASE_4_0)
                    || DeviceConfig.SELECT_MINUS_SCREEN_CLIENT_ID.contains(CLIENT_ID_BASE)
                    || DeviceConfig.isL12AOrL12UOTA;

    /**
     * The OTA flag cancels only the 4_0 client-id match. A region match or a CLIENT_ID_BASE match
     * still makes this true even when that flag is set.
     */
    public static boolean ONLY_USE_GOOGLE_MINUS_SCREEN =
            (DeviceConfig.USE_GOOGLE_MINUS_SCREEN_CLIENT_ID_4_0.contains(CLIENT_ID_BASE_4_0) && !DeviceConfig.isL12AOrL12UOTA)
                    || DeviceConfig.USE_GOOGLE_MINUS_SCREEN_REGIONS.contains(DeviceConfigs.CURRENT_REGION)
                    || DeviceConfig.USE_GOOGLE_MINUS_SCREEN_CLIENT_ID.contains(CLIENT_ID_BASE);
    protected final String mPackageName;


    /**
     * Package-private, so instances come from newInstance through subclasses in this package.
     */
    LauncherAssistantCompat(BaseLauncher launcher, String packageName) {
        mLauncher = launcher;
        mPackageName = packageName;
    }


    /**
     * Reloads only CLIENT_ID_BASE; the recomputed values still use CLIENT_ID_BASE_4_0 and the
     * OTA flag, as the class-load results do.
     */
    public static void resetRSAConstants() {
        Log.d("LauncherAssistantCompat", "resetRSAConstants");
        CLIENT_ID_BASE = MiuiSettingsUtils.getStringFromSystemProperites("ro.com.miui.rsa", "");
        Log.d("LauncherAssistantCompat", "CLIENT_ID_BASE-RSA:" + CLIENT_ID_BASE);
        // Same expression as the field initializer, so class load and reset give equal results for
        // equal inputs.
        CAN_SWITCH_MINUS_SCREEN = DeviceConfig.SELECT_MINUS_SCREEN_CLIENT_ID_4_0.contains(CLIENT_ID_BASE_4_0)
                || DeviceConfig.SELECT_MINUS_SCREEN_CLIENT_ID.contains(CLIENT_ID_BASE)
                || DeviceConfig.isL12AOrL12UOTA;
        Log.d("LauncherAssistantCompat", "CAN_SWITCH_MINUS_SCREEN:" + CAN_SWITCH_MINUS_SCREEN);
        ONLY_USE_GOOGLE_MINUS_SCREEN = ((DeviceConfig.USE_GOOGLE_MINUS_SCREEN_CLIENT_ID_4_0.contains(CLIENT_ID_BASE_4_0) && !DeviceConfig.isL12AOrL12UOTA) ||
                DeviceConfig.USE_GOOGLE_MINUS_SCREEN_REGIONS.contains(DeviceConfigs.CURRENT_REGION) ||
                DeviceConfig.USE_GOOGLE_MINUS_SCREEN_CLIENT_ID.contains(CLIENT_ID_BASE));
        Log.d("LauncherAssistantCompat", "ONLY_USE_GOOGLE_MINUS_SCREEN:" + ONLY_USE_GOOGLE_MINUS_SCREEN);
    }

    public abstract void updateLauncherClient(LauncherMode launcherMode);

    public abstract void destroyLauncherClient();
}
