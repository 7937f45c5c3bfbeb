/*
 * Reads MIUI and HyperOS version system properties once, when the class initializes, and exposes
 * them as constants for version checks. The integer version code drives the exact-match flags and
 * most at-least flags. The version name string is parsed into MIUI_VERSION, and if parsing fails
 * it falls back to the code-based flags. Fields initialize in textual order, so the flags above
 * the static block exist before it reads them, and the flags below it see the final MIUI_VERSION.
 */
package com.miui.home.common.utils;

import android.text.TextUtils;

import com.miui.launcher.utils.MiuiSettingsUtils;

import miuix.core.util.RomUtils;

public class HyperOsVersionUtils {

    public static final String MIUI_BIG_VERSION = MiuiSettingsUtils.getStringFromSystemProperites("ro.miui.ui.version.name", "");

    /**
     * This is zero when the code property is missing or is not an integer, which leaves every
     * IS_MIUI flag and every code-based ATLEAST flag false.
     */
    public static final int MIUI_VERSION_CODE = getMiuiVersionCode();

    public static final boolean IS_MIUI_15 = MIUI_VERSION_CODE == 15;
    public static final boolean IS_MIUI_14 = MIUI_VERSION_CODE == 14;
    public static final boolean IS_MIUI_13 = MIUI_VERSION_CODE == 13;
    /**
     * This flag matches version code 11.
     */
    public static final boolean IS_MIUI_12_5 = MIUI_VERSION_CODE == 11;
    public static final boolean IS_MIUI_12 = TextUtils.equals(MIUI_BIG_VERSION, "V12");
    public static final boolean IS_MIUI_11 = TextUtils.equals(MIUI_BIG_VERSION, "V11");
    public static final boolean IS_MIUI_10 = TextUtils.equals(MIUI_BIG_VERSION, "V10");

    public static float MIUI_VERSION = 10;
    static {
        try {
            // Every V or v is stripped, so a name of V14 yields 14.0. An empty or non-numeric name
            // throws and takes the fallback chain below.
            MIUI_VERSION = Float.parseFloat(MIUI_BIG_VERSION.replaceAll("[Vv]", ""));
        } catch (Exception e) {
            if (IS_MIUI_15) {
                MIUI_VERSION = 15;
            } else if (IS_MIUI_14) {
                MIUI_VERSION = 14;
            } else if (IS_MIUI_13) {
                MIUI_VERSION = 13;
            } else if (IS_MIUI_12_5) {
                MIUI_VERSION = 12.5f;
            } else if (IS_MIUI_12) {
                MIUI_VERSION = 12;
            } else if (IS_MIUI_11) {
                MIUI_VERSION = 11;
            } else {
                // else set to lowest version
                MIUI_VERSION = 10;
            }
        }
    }

    public static final boolean ATLEAST_MIUI_14 = MIUI_VERSION_CODE >= 14;
    public static final boolean ATLEAST_MIUI_13 = MIUI_VERSION_CODE >= 13;
    public static final boolean ATLEAST_MIUI_12_5_PLUS = MIUI_VERSION_CODE >= 12;
    public static final boolean ATLEAST_MIUI_12_5 = MIUI_VERSION_CODE >= 11;
    public static final boolean ATLEAST_MIUI_12 = MIUI_VERSION >= 12;
    public static final boolean ATLEAST_MIUI_11 = MIUI_VERSION >= 11;
    public static final boolean ATLEAST_MIUI_10 = MIUI_VERSION >= 10;
    /**
     * Unlike atLeastHyperOs2, these two are computed once at class load and are not final.
     */
    public static boolean ATLEAST_OS3 = RomUtils.getHyperOsVersion() >= 3;
    public static boolean ATLEAST_OS2 = RomUtils.getHyperOsVersion() >= 2;
    public static final boolean ATLEAST_OS3_1 = checkAtLeastOS31();

    public static int getMiuiVersionCode() {
        String code = MiuiSettingsUtils.getStringFromSystemProperites("ro.miui.ui.version.code", "");
        if (!TextUtils.isEmpty(code)) {
            try {
                return Integer.parseInt(code);
            } catch (Exception ignore) {
            }
        }
        return 0;
    }

    public static boolean atLeastHyperOs2() {
        return RomUtils.getHyperOsVersion() >= 2;
    }

    private static boolean checkAtLeastOS31() {
        String version = MiuiSettingsUtils.getStringFromSystemProperites("ro.mi.os.version.incremental", "");
        String debugVersionCode = MiuiSettingsUtils.getStringFromSystemProperites("ro.mi.os.debug.version.code", "");
        int osVersion = RomUtils.getHyperOsVersion();
        if (version.isEmpty()) {
            return false;
        }
        if (debugVersionCode.isEmpty()) {
            try {
                String[] parts = version.split("\\.");
                if (parts.length < 4) {
                    return false;
                }
                int subVersion = Integer.parseInt(parts[2]);
                return (osVersion >= 3 && subVersion >= 100) || osVersion > 3;
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                return false;
            }
        } else {
            return compareDailyVersion(debugVersionCode) >= 0 || osVersion > 3;
        }
    }

    /**
     * Dot-separated parts are compared numerically against 3.1, with the shorter side padded with
     * zeros. For 3.0.5 the second part gives 0 minus 1, so the result is -1. For 3.1.2 the result
     * is 2. Any non-numeric part returns -1, so it counts as older.
     */
    private static int compareDailyVersion(String version) {
        try {
            String[] versionParts = version.split("\\.");
            String[] targetParts = "3.1".split("\\.");

            int len = Math.max(versionParts.length, targetParts.length);
            for (int i = 0; i < len; i++) {
                int versionPart = (i < versionParts.length) ? Integer.parseInt(versionParts[i]) : 0;
                int targetPart = (i < targetParts.length) ? Integer.parseInt(targetParts[i]) : 0;
                if (versionPart != targetPart) {
                    return versionPart - targetPart;
                }
            }
            return 0;
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
