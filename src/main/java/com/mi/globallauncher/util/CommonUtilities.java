package com.mi.globallauncher.util;

import android.content.Context;
import android.provider.Settings;

import com.miui.home.common.utils.BuildConfigUtils;

/** Checks about the launcher build and the device set-up. */
public class CommonUtilities {

    public static boolean isPocoLauncher() {
        return BuildConfigUtils.isPocoLauncher();
    }

    /** Whether the device has finished its first set-up. */
    public static boolean isProvisioned(Context context) {
        return Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.DEVICE_PROVISIONED, 0) != 0;
    }
}
