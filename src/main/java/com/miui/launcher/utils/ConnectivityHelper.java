/*
 * Reports Wi-Fi tethering as supported when the platform lists tetherable Wi-Fi interface patterns
 * and the customized region property is not JP_SB; a missing property reads as an empty string,
 * which passes.
 */
package com.miui.launcher.utils;

import android.content.Context;
import android.net.ConnectivityManager;

public class ConnectivityHelper {
    private static final String JP_SB = "jp_sb";

    public static boolean isTetheringSupported(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        String[] tetherableWifiRegexs = connectivityManager.getTetherableWifiRegexs();
        return tetherableWifiRegexs != null && tetherableWifiRegexs.length != 0 &&
                !JP_SB.equals(MiuiSettingsUtils.getStringFromSystemProperites("ro.miui.customized.region", ""));
    }

}
