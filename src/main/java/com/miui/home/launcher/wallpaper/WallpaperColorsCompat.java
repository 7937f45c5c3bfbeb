package com.miui.home.launcher.wallpaper;

import com.miui.home.library.utils.Graphics;

/**
 * The main colors of a wallpaper and the system's hints about them, on every platform level.
 */
public class WallpaperColorsCompat {
    /** Dark text reads well on the wallpaper. */
    public static final int HINT_SUPPORTS_DARK_TEXT = 1;
    /** A dark theme suits the wallpaper. */
    public static final int HINT_SUPPORTS_DARK_THEME = 2;

    private final int mPrimaryColor;
    private final int mSecondaryColor;
    private final int mTertiaryColor;
    private final int mColorHints;

    public WallpaperColorsCompat(int primaryColor, int secondaryColor, int tertiaryColor, int colorHints) {
        mPrimaryColor = primaryColor;
        mSecondaryColor = secondaryColor;
        mTertiaryColor = tertiaryColor;
        mColorHints = colorHints;
    }

    public int getPrimaryColor() {
        return mPrimaryColor;
    }

    public int getSecondaryColor() {
        return mSecondaryColor;
    }

    public int getTertiaryColor() {
        return mTertiaryColor;
    }

    public int getColorHints() {
        return mColorHints;
    }

    /** The Graphics color mode of the wallpaper as its hints describe it. */
    public int getColorMode() {
        if ((mColorHints & HINT_SUPPORTS_DARK_TEXT) != 0) {
            return Graphics.BITMAP_COLOR_MODE_LIGHT;
        }
        if ((mColorHints & HINT_SUPPORTS_DARK_THEME) != 0) {
            return Graphics.BITMAP_COLOR_MODE_DARK;
        }
        return Graphics.BITMAP_COLOR_MODE_MEDIUM;
    }
}
