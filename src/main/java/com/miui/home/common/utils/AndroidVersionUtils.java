/*
 * Each flag compares the running SDK level with a release's API level once, when the class loads.
 * Callers can then branch on platform features by reading a constant instead of querying Build
 * each time.
 */
package com.miui.home.common.utils;

import android.os.Build;

/**
 * Flags telling whether the running platform is at least a given Android release.
 */
public class AndroidVersionUtils {
    /**
     * The comparisons use >=, so a newer release sets every lower flag too. On an API 33 device,
     * for example, ATLEAST_T and all earlier flags are true, while ATLEAST_U, ATLEAST_V and
     * ATLEAST_X are false.
     */
    public static final boolean ATLEAST_NOUGAT = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    public static final boolean ATLEAST_OREO = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    public static final boolean ATLEAST_OREO_MR1 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1;
    public static final boolean ATLEAST_P = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    public static final boolean ATLEAST_Q = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    public static final boolean ATLEAST_R = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    public static final boolean ATLEAST_S = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    public static final boolean ATLEAST_T = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    public static final boolean ATLEAST_U = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE;
    public static final boolean ATLEAST_V = Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM;
    /** The release after V (API 36). */
    public static final boolean ATLEAST_X = Build.VERSION.SDK_INT >= 36;
}
