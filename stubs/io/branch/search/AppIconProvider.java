package io.branch.search;

import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;

import java.util.Collections;
import java.util.List;

/** Stand-in for the search SDK's icon source (not served): app and shortcut icons from LauncherApps. */
public final class AppIconProvider {
    private AppIconProvider() {
    }

    /** The badged icon of the app's first launcher activity, or null when it has none. */
    public static Drawable loadAppIcon(String packageName, UserHandle user, Context context) {
        List<LauncherActivityInfo> activities =
                context.getSystemService(LauncherApps.class).getActivityList(packageName, user);
        if (activities == null || activities.isEmpty()) {
            return null;
        }
        return activities.get(0).getBadgedIcon(0);
    }

    /** The shortcut's icon, or null when the shortcut can't be read. */
    public static Drawable loadShortcutIcon(String packageName, UserHandle user, String shortcutId, Context context) {
        LauncherApps launcherApps = context.getSystemService(LauncherApps.class);
        LauncherApps.ShortcutQuery query = new LauncherApps.ShortcutQuery()
                .setPackage(packageName)
                .setShortcutIds(Collections.singletonList(shortcutId))
                .setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC
                        | LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST
                        | LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED);
        try {
            List<ShortcutInfo> shortcuts = launcherApps.getShortcuts(query, user);
            if (shortcuts == null || shortcuts.isEmpty()) {
                return null;
            }
            return launcherApps.getShortcutIconDrawable(shortcuts.get(0),
                    context.getResources().getDisplayMetrics().densityDpi);
        } catch (SecurityException | IllegalStateException e) {
            ErrorLogger.log("AppIconProvider.loadShortcutIcon", packageName + "::" + shortcutId, e);
            return null;
        }
    }
}
