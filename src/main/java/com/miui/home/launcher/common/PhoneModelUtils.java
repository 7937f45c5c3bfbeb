/*
 * Matching falls back to Build.MODEL for either property when it is empty, and every pattern is
 * case-insensitive.
 */
package com.miui.home.launcher.common;

import android.os.Build;
import android.text.TextUtils;

import com.miui.launcher.utils.SystemProperties;

/**
 * This class is used to determine the phone model by examine the device info.
 * The methods in this class match the device info against regular expressions.
 */
public class PhoneModelUtils {

    /**
     * Read once at class load; the null default lets TextUtils.isEmpty treat a missing property
     * the same as an empty one.
     */
    private static final String MARKET_NAME = SystemProperties.get("ro.product.marketname", null);
    private static final String BRAND_NAME = SystemProperties.get("ro.product.brand", null);

    private static String getMarketName(){
        return TextUtils.isEmpty(MARKET_NAME) ? Build.MODEL : MARKET_NAME;
    }

    private static String getBrandName(){
        return TextUtils.isEmpty(BRAND_NAME) ? Build.MODEL : BRAND_NAME;
    }

    public static boolean isXiaomiSeries(){
        return getBrandName().matches("(?i)^(Xiaomi|Mi).*");
    }

    public static boolean isXiaomiDigitSeries(){
        // Needs a prefix from the group, optional spaces, digits, and then only the listed suffix
        // words, each of which may have any tail; digits followed by " Lite" fail because Lite is
        // not in the list.
        return getMarketName().matches("(?i)^(Xiaomi|Mi)\\s*[0-9]+\\s*(Pro.*|Explorer.*|SE.*|Ultra.*)*$");
    }

    public static boolean isXiaomiMIXSeries(){
        // The word boundaries require MIX as a whole word, so a name containing "REMIX" does not
        // match.
        return getMarketName().matches("(?i).*(\\bMIX\\b).*");
    }

    public static boolean isRedmiSeries(){
        return getBrandName().matches("(?i)^Redmi.*");
    }

    public static boolean isRedmiKSeries(){
        return getMarketName().matches("(?i)^Redmi[\\s]*K[0-9]+.*");
    }

    /**
     * X must follow the digits directly, in either case: "10X" and "10x" match, but "10 X" does
     * not.
     */
    public static boolean isRedmiXSeries(){ return getMarketName().matches("(?i)^Redmi[\\s]*[0-9]+X.*");
    }
}
