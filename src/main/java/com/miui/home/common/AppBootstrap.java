package com.miui.home.common;

import android.app.Application;

import com.miui.home.util.LockerPaths;

import java.io.File;
import java.util.Locale;

/**
 * Fixed places of the built-in theme and the current UI language, set up when the app starts.
 */
public class AppBootstrap {
    private static final String BUILT_IN_THEME_NAME = "default.mtz";
    private static String sLanguage = Locale.getDefault().getLanguage();

    public static void init(Application application) {
        sLanguage = application.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    public static void setLanguage(String language) {
        sLanguage = language;
    }

    public static String getLanguage() {
        return sLanguage;
    }

    /** The asset name of the theme the app carries. */
    public static String getBuiltInThemeName() {
        return BUILT_IN_THEME_NAME;
    }

    /** The file the built-in theme is copied to. */
    public static String getThemeDirectory() {
        return LockerPaths.getThemeFolder() + BUILT_IN_THEME_NAME;
    }

    /** The folder the lock screen of the applied theme is unpacked to. */
    public static String getThemeTargetDir() {
        return LockerPaths.getLockStyleTargetDir();
    }

    /** The lock screen folder of the applied theme. */
    public static String getLockscreenAdvancePath() {
        return getThemeTargetDir();
    }

    /** A file that exists while the applied theme is being unpacked. */
    public static String getMarkerFile() {
        return LockerPaths.getThemeRootDir() + File.separator + ".unpacking";
    }
}
