package com.miui.home.launcher.allapps;

import com.miui.home.launcher.AppInfo;

import java.util.Comparator;

/**
 * Orders apps by last use, the most recently used first.
 */
public class AppInfoLastUseTimeComparator implements Comparator<AppInfo> {
    @Override
    public int compare(AppInfo a, AppInfo b) {
        return Long.compare(b.getLastTimeUsed(), a.getLastTimeUsed());
    }
}
