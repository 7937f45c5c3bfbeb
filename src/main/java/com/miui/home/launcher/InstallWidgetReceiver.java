package com.miui.home.launcher;

import android.content.ComponentName;

/**
 * Checks on the widgets that the launcher has placed for a provider.
 */
public class InstallWidgetReceiver {
    /** True when the launcher holds at least one widget of the given provider. */
    public static boolean isWidgetAdded(BaseLauncher launcher, ComponentName providerName) {
        for (LauncherAppWidgetInfo widgetInfo : launcher.getWidgetItems()) {
            if (providerName.equals(widgetInfo.getProvider())) {
                return true;
            }
        }
        return false;
    }
}
