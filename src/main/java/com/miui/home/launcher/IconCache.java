package com.miui.home.launcher;

import android.content.ComponentName;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;
import android.util.Pair;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the icons of app activities, per component and user, so an app's icon is read from the
 * package manager once.
 */
public class IconCache {
    private final HashMap<Pair<ComponentName, UserHandle>, Drawable> mCache = new HashMap<>();

    /** Sets the app's icon on the info, from the cache or from the launcher apps service. */
    public synchronized void getIcon(AppInfo info) {
        Pair<ComponentName, UserHandle> key = Pair.create(info.getComponentName(), info.user);
        Drawable icon = mCache.get(key);
        if (icon == null) {
            LauncherApps launcherApps = Application.getInstance().getSystemService(LauncherApps.class);
            List<LauncherActivityInfo> infos = launcherApps.getActivityList(info.getPackageName(), info.user);
            for (LauncherActivityInfo activityInfo : infos) {
                if (activityInfo.getComponentName().equals(key.first)) {
                    icon = activityInfo.getIcon(0);
                    mCache.put(key, icon);
                    break;
                }
            }
        }
        if (icon != null) {
            info.setIconDrawable(icon);
        }
    }

    public synchronized void removeIconsForPkg(String packageName, UserHandle user) {
        Iterator<Pair<ComponentName, UserHandle>> it = mCache.keySet().iterator();
        while (it.hasNext()) {
            Pair<ComponentName, UserHandle> key = it.next();
            if (key.first.getPackageName().equals(packageName) && key.second.equals(user)) {
                it.remove();
            }
        }
    }
}
