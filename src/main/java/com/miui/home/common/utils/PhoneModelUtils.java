/*
 * Classifies the phone's product line by matching regular expressions against the market name,
 * brand and mod-device system properties, which are read once when the class loads.
 */
package com.miui.home.common.utils;

import android.os.Build;
import android.text.TextUtils;

import com.miui.launcher.utils.SystemProperties;

public class PhoneModelUtils {

    private static final String MARKET_NAME = SystemProperties.get("ro.product.marketname", null);
    private static final String BRAND_NAME = SystemProperties.get("ro.product.brand", null);
    private static final String MOD_DEVICE = SystemProperties.get("ro.product.mod_device", null);

    private static String getMarketName() {
        // The market and brand names fall back to Build.MODEL when the property is empty or unset,
        // so the patterns then run against the model string.
        return !TextUtils.isEmpty(MARKET_NAME) ? MARKET_NAME : Build.MODEL;
    }

    private static String getBrandName() {
        return !TextUtils.isEmpty(BRAND_NAME) ? BRAND_NAME : Build.MODEL;
    }

    private static String getModDevice() {
        return !TextUtils.isEmpty(MOD_DEVICE) ? MOD_DEVICE : "";
    }

    public static boolean isJpSbDevice() {
        // 日版定制机
        return getModDevice().matches("(?i).*spring_jp_sb_global.*");
    }

    public static boolean isXiaomiSeries() {
        // 小米系列
        return getBrandName().matches("(?i)^(Xiaomi|Mi).*");
    }

    public static boolean isXiaomiDigitSeries() {
        // 小米数字系列（除MIX）
        return getMarketName().matches(
                "(?i)^(Xiaomi|Mi)\\s*[0-9]+\\s*(Pro.*|Explorer.*|SE.*|Ultra.*)*$");
    }

    public static boolean isXiaomiMIXSeries() {
        // 小米MIX系列
        return getMarketName().matches("(?i).*(\\bMIX\\b).*");
    }

    public static boolean isRedmiSeries() {
        // 红米系列
        return getBrandName().matches("(?i)^Redmi.*");
    }

    public static boolean isRedmiKSeries() {
        // 红米K系列
        return getMarketName().matches("(?i)^Redmi[\\s]*K[0-9]+.*");
    }

    public static boolean isRedmiXSeries() {
        // 红米数字X系列
        return getMarketName().matches("(?i)^Redmi[\\s]*[0-9]+X.*");
    }
}
