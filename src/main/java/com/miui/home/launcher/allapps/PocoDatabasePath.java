/*
 * Gives the Poco layout its storage paths: desktop mode uses the "desktop" database file, and
 * drawer mode uses the database directory itself.
 */
package com.miui.home.launcher.allapps;

import android.content.Context;

import java.io.File;

public class PocoDatabasePath implements LauncherModeDatabasePath {
    @Override
    public File getDrawerModePath(Context context) {
        return context.getDatabasePath("foo").getParentFile();
    }

    @Override
    public File getDesktopModePath(Context context) {
        return context.getDatabasePath("desktop");
    }
}
