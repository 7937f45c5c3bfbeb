package com.miui.home.common;

import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.os.UserHandle;

import com.miui.home.library.compat.UserManagerCompat;

import java.io.File;

/**
 * Addresses of the launcher's settings provider and files, and the rules on which items are kept.
 */
public class LauncherSettings {
    public static final String AUTHORITY = "com.miui.home.launcher.settings";

    /** The table of items placed on the home screen, in the dock and in folders. */
    public static class Favorites {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/favorites");

        public static Uri getContentUri(long id) {
            return Uri.parse("content://" + AUTHORITY + "/favorites/" + id);
        }

        /**
         * True for the desktop (-100) and dock (-101) containers and for a folder id; -1 means
         * no such container.
         */
        public static boolean isContainerIdValid(long containerId) {
            return containerId == -100L || containerId == -101L || containerId > 0;
        }
    }

    /** The table of home screens. */
    public static class Screens {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/screens");
    }

    /**
     * Removes every item of the package that belongs to the user from the favorites table.
     */
    public static void deletePackage(Context context, String packageName, UserHandle user) {
        long serial = UserManagerCompat.getInstance(context).getSerialNumberForUser(user);
        context.getContentResolver().delete(Favorites.CONTENT_URI,
                "iconPackage=? AND profileId=?", new String[]{packageName, String.valueOf(serial)});
    }

    /**
     * Packages whose items stay in the database when the package goes away: the launcher's own.
     */
    public static boolean isRetainedPackage(String packageName) {
        return "com.miui.home".equals(packageName);
    }

    /**
     * Components that may have more than one item: the launcher's own entries.
     */
    public static boolean isLoadMultiShortcutInfo(ComponentName componentName) {
        return componentName != null && "com.miui.home".equals(componentName.getPackageName());
    }

    public static String getDownloadInstallInfoPath(Context context) {
        return new File(context.getFilesDir(), "download_install_info").getAbsolutePath();
    }

    public static String getRemovedDrawerComponentInfoPath(Context context) {
        return new File(context.getFilesDir(), "removed_drawer_component_info").getAbsolutePath();
    }

    public static String getRemovedElderlyManComponentInfoPath(Context context) {
        return new File(context.getFilesDir(), "removed_elderly_man_component_info").getAbsolutePath();
    }
}
