package com.miui.mihome.common;

/**
 * String checks of the app's network code.
 */
public class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
