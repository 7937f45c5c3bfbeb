package com.miui.msa.internal.common.utils;

import android.content.Context;

/** Stand-in for the ad SDK's helpers (not served): names the package of the ad service. */
public final class MsaUtils {
    private MsaUtils() {
    }

    public static String getMsaPackageName(Context context) {
        return com.msa.sdk.tool.MsaUtils.getMsaPackageName(context);
    }
}
