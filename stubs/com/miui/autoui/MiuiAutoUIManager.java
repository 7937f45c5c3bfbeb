package com.miui.autoui;

/** Stand-in for the OS auto-UI manager (not served): auto UI is never enabled here. */
public class MiuiAutoUIManager {

    public static final boolean IS_AUTO_UI_ENABLED = false;
}
