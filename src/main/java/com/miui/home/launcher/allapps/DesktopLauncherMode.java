/*
 * Desktop layout mode with feed and assistant support, its database in the desktop path from the
 * shared path helper, and an empty workspace name prefix.
 */
package com.miui.home.launcher.allapps;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.File;

public class DesktopLauncherMode extends LauncherMode {
    @NonNull
    @Override
    public File getLauncherDatabaseDir(Context context) {
        return modeDatabasePath.getDesktopModePath(context);
    }

    @Override
    public String getModeName() {
        return "desktop";
    }

    @Override
    public String getBackupFileSuffix() {
        // The empty backup suffix leaves the database name unchanged, so restore instead selects
        // files by their "db" extension.
        return "";
    }

    @Override
    protected String getRestoreFileSuffix() {
        return "db";
    }

    @Override
    public boolean supportFeed() {
        return true;
    }

    @Override
    public boolean supportAssistant() {
        return true;
    }

    @Override
    public String getDefaultWorkspaceNamePrefix() {
        return "";
    }
}
