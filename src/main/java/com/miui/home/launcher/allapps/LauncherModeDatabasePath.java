package com.miui.home.launcher.allapps;

import android.content.Context;

import java.io.File;

/**
 * Where the launcher keeps the database directory of each launcher mode.
 */
public interface LauncherModeDatabasePath {
    File getDrawerModePath(Context context);

    File getDesktopModePath(Context context);
}
