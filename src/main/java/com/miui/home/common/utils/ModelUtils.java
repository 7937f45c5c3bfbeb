/*
 * Holds a shared sentinel screen id, -1, meaning invalid default.
 */
package com.miui.home.common.utils;

public class ModelUtils {
    @SuppressWarnings("SpellCheckingInspection")
    public static long INVALIDATE_DEFAULT_SCREEN_ID = -1;
}
