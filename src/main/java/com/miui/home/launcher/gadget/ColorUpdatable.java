package com.miui.home.launcher.gadget;

/**
 * A launcher item that recolors itself for the wallpaper under it.
 */
public interface ColorUpdatable {
    /** Applies a Graphics color mode: 2 on a light wallpaper, 0 on a dark one. */
    void updateColor(int colorMode);
}
