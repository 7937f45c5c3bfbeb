/*
 * Exposes a single static switch whose isEnable check returns true unconditionally.
 */
package com.miui.home.launcher.folme;

public class FolmeUtils {
    public static boolean isEnable() {
        return true;
    }
}
