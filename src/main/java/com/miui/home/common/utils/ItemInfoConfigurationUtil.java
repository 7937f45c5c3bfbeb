/*
 * Decides from a raw item type whether the download warning dialog applies, by matching the type
 * against a fixed set of nine codes.
 */
package com.miui.home.common.utils;

public class ItemInfoConfigurationUtil {

    public static boolean isShowDownloadWaringDialog(int itemType) {
        return itemType == 1002
                || itemType == 1006
                || itemType == 1007
                || itemType == 1004
                || itemType == 1017
                || itemType == 1016
                || itemType == 1020
                || itemType == 1019
                || itemType == 1018;
    }
}
