/*
 * Holds two fixed sets of device identifiers, filled once in the static block when the class
 * loads; both sets are public and mutable, so any caller can still change them.
 */
package com.miui.home.launcher.common;

import android.util.ArraySet;

public class PhoneDeviceUtils {
    public static final ArraySet<String> DANDELION_SERIES = new ArraySet<>();
    public static final ArraySet<String> FOG_SERIES = new ArraySet<>();

    static {
        DANDELION_SERIES.add("dandelion"); //MIX FOLD
        DANDELION_SERIES.add("angelica"); // MIX4
        DANDELION_SERIES.add("angelican"); // MIX4足球版
        DANDELION_SERIES.add("cattail"); // MIX FLIP
        DANDELION_SERIES.add("angelicain");  // MIX4 MODLE N11

        // These entries are 32-character hex strings rather than plain device codes, so a lookup
        // can only match a value in that same form.
        FOG_SERIES.add("3811727de5b0ddf6ae30defe2ca4d2c2");
        FOG_SERIES.add("7e25b972e192b01004b62346ee9975a5");
        FOG_SERIES.add("23678db5efde9ab46bce8c23a6d91b50");
        FOG_SERIES.add("2b82477bcccc369d9d8ed30bb1200803");
    }
}
