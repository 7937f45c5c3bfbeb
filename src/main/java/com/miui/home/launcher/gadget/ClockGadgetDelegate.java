package com.miui.home.launcher.gadget;

import android.content.Context;

import java.io.File;

/**
 * A clock gadget of one size: draws the clock file that the current theme provides for that
 * size, or the default theme's clock when the current theme has none.
 */
public class ClockGadgetDelegate extends MtzGadget {

    public ClockGadgetDelegate(Context context, int gadgetId) {
        super(context, clockFile(gadgetId));
    }

    private static String clockFile(int gadgetId) {
        ConfigableGadget.BackupManager manager = new ConfigableGadget.BackupManager(gadgetId);
        String themePath = manager.getPathInTheme();
        return new File(themePath).exists() ? themePath : manager.getSystemGadgetTheme();
    }
}
