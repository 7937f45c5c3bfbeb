/*
 * Hands the process-level lifecycle over to the launcher's Application singleton. Configuration
 * changes and creation are forwarded only after the superclass has handled them.
 */
package com.miui.home.launcher;

import android.content.res.Configuration;

import miui.external.ApplicationDelegate;

public class LauncherApplicationDelegate extends ApplicationDelegate {
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Application.getInstance().changeConfiguration(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Application.getInstance().createApplication();
    }
}
