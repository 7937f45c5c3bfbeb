package com.miui.launcher.utils;

import android.os.Build;

/** Flags telling whether the running platform is at least a given Android release. */
public class SdkVersion {
    public static final boolean ATLEAST_OREO = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    public static final boolean ATLEAST_R = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    public static final boolean ATLEAST_T = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    public static final boolean ATLEAST_V = Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM;
    /** The release after V (API 36). */
    public static final boolean ATLEAST_W = Build.VERSION.SDK_INT >= 36;
    /** The release after W (API 37). */
    public static final boolean ATLEAST_X = Build.VERSION.SDK_INT >= 37;
}
