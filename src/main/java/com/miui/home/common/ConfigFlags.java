package com.miui.home.common;

/**
 * Switches for optional parts of the app.
 */
public class ConfigFlags {
    /** True turns the built-in download manager off; its receiver then ignores broadcasts. */
    public static boolean isDisabled = false;
}
