package com.miui.home.launcher.allapps.recommend;

import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.ShortcutInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Fallback ranking used when platform prediction is unavailable: usage order with newly installed
 * apps placed at the end of the requested range.
 */
public class MiuiRecommendApp {
    private AppInfoLaunchCountComparator mLaunchCountComparator;
    private AppInfoNewInstallComparator mNewInstallComparator;

    public MiuiRecommendApp() {
        mLaunchCountComparator = new AppInfoLaunchCountComparator();
        mNewInstallComparator = new AppInfoNewInstallComparator();
    }

    /**
     * The caller must pass a list whose elements are AppInfo, since each one is cast. The returned
     * list holds every input app, not just count of them.
     */
    public List<AppInfo> getRecommendApps(List<AppInfo> list, int count) {
        ArrayList<AppInfo> appsByTimesOfUsed = new ArrayList<>();
        ArrayList<AppInfo> appsNewInstall = new ArrayList<>();
        for (ShortcutInfo shortcutInfo : list) {
            AppInfo appInfo = (AppInfo) shortcutInfo;
            if (appInfo.isNewInstalled()) {
                appsNewInstall.add(appInfo);
            } else {
                appsByTimesOfUsed.add(appInfo);
            }
        }
        Collections.sort(appsByTimesOfUsed, mLaunchCountComparator);
        if (!appsNewInstall.isEmpty()) {
            Collections.sort(appsNewInstall, mNewInstallComparator);
            // up to two newly installed apps fill the last slots of the requested range
            int newInstallDisplayNum = Math.min(2, appsNewInstall.size());
            // For example, count 8 with three new installs gives two slots, so new apps are
            // inserted at indices 6 and 7, pushing later used apps back.
            int indexStartNewInstall = count - newInstallDisplayNum;
            for (int i = indexStartNewInstall; i < count; i++) {
                // add(i, ...) throws if i exceeds the current size, so the index is capped at the
                // end of the list when there are fewer used apps than the requested range.
                appsByTimesOfUsed.add(Math.min(i, appsByTimesOfUsed.size()),
                        appsNewInstall.get(i - indexStartNewInstall));
            }
        }
        return appsByTimesOfUsed;
    }


}
