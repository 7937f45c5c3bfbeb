package com.mi.globallauncher.util;

import android.os.SystemProperties;

/** Decides where the app-search (Branch) features apply. */
public class BranchSwitchController {

    /** Whether the ROM is built for India. */
    public static boolean isIndiaRegion() {
        return "in".equalsIgnoreCase(SystemProperties.get("ro.miui.build.region", "global"));
    }
}
