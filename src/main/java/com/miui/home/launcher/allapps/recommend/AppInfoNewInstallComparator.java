package com.miui.home.launcher.allapps.recommend;

import com.miui.home.launcher.AppInfo;

import java.util.Comparator;

/**
 * Orders apps by install time, the most recently installed first.
 */
public class AppInfoNewInstallComparator implements Comparator<AppInfo> {
    @Override
    public int compare(AppInfo a, AppInfo b) {
        return Long.compare(b.getFirstInstallTime(), a.getFirstInstallTime());
    }
}
