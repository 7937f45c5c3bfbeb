/*
 * Static checks that identify particular handsets by comparing Build model, device, manufacturer
 * and release strings against fixed values. Most are exact or case-insensitive equality tests. A
 * few combine the model with a release string, and two combine other checks. Each is recomputed on
 * every call, since nothing is cached.
 */
package com.android.launcher2;

import android.os.Build;

import com.miui.home.util.DeviceFeatures;

public class DeviceUtils {

    public static boolean isMeizuMx() {
        // The constant is the receiver, so a null model yields false; the match ignores case.
        return "MEIZU MX".equalsIgnoreCase(Build.MODEL);
    }

    public static boolean isGtN7000Gingerbread() {
        // Both the model and the exact release string must match, case-sensitively.
        return Build.MODEL.equals("GT-N7000") && Build.VERSION.RELEASE.equals("2.3.5");
    }

    public static boolean isMb525() {
        return "MB525".equalsIgnoreCase(Build.MODEL);
    }

    public static boolean isM030Series() {
        // Exact, case-sensitive match against any of three model strings.
        return Build.MODEL.equals("M030") || Build.MODEL.equals("M031") || Build.MODEL.equals("M032");
    }

    public static boolean isM040() {
        return Build.MODEL.equals("M040");
    }

    public static boolean isMeizuOrM03x() {
        return isMeizuMx() || isM030Series();
    }

    public static boolean isMotorola() {
        return "motorola".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * True only when the manufacturer matches and DeviceFeatures reports that compatibility mode
     * is needed.
     */
    public static boolean isMotorolaWithFeature() {
        return isMotorola() && DeviceFeatures.needsCompatMode();
    }

    public static boolean isHtcOneX() {
        // Lower-cases the model and searches for the phrase anywhere, so longer variant names also
        // match; a null model gives false.
        return Build.MODEL != null ? Build.MODEL.toLowerCase().contains("htc one x") : false;
    }

    public static boolean isLc1810(){
    	// Both the device name and the model must match, ignoring case.
    	return "lc1810".equalsIgnoreCase(Build.DEVICE) && "2013011".equalsIgnoreCase(Build.MODEL);
    }
    
    public static boolean isXt883(){
    	return "XT883".equals(Build.MODEL) && "2.3.6".equals(Build.VERSION.RELEASE);
    }
    
    public static boolean isHtc(){
    	// Case-sensitive substring test, so any model name containing the letters in upper case
    	// matches.
    	return Build.MODEL.contains("HTC");
    }
    
    public static boolean isHuaweiC8650(){
    	// Model and release must both match exactly.
    	return "HUAWEI C8650".equals(Build.MODEL) && "2.3.6".equals(Build.VERSION.RELEASE);
    }
    public static boolean isMotorolaXt681(){
    	return "Motorola MOT-XT681".equals(Build.MODEL) && "2.3.6".equals(Build.VERSION.RELEASE);
    }
}
