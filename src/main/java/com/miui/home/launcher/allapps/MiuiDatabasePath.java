/*
 * Gives the MIUI layout its storage paths: drawer mode uses the "drawer" database file, and
 * desktop mode uses the database directory itself.
 */
package com.miui.home.launcher.allapps;

import android.content.Context;

import java.io.File;

public class MiuiDatabasePath implements LauncherModeDatabasePath {
    @Override
    public File getDrawerModePath(Context context) {
        return context.getDatabasePath("drawer");
    }

    @Override
    public File getDesktopModePath(Context context) {
        return context.getDatabasePath("foo").getParentFile();
    }
}
