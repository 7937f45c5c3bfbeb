package com.android.thememanager.util;

/**
 * How a theme is applied: the components to apply (flags, -1 for all) and those to remove.
 */
public class ThemeApplyParameters {
    public long applyFlags = -1L;
    public long removeFlags = -1L;
}
