/*
 * Orders apps for recommendation. Apps not flagged as newly installed are sorted with the
 * launch-count comparator. Then up to two newly installed apps, in the new-install comparator's
 * order, are spliced in just before the end of the recommended range.
 */
package com.miui.home.launcher.allapps.recommend;

import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.BaseAppInfo;
import com.miui.home.launcher.DeviceConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class RecommendAppProviderImpl implements RecommendAppProvider {
    private AppInfoLaunchCountComparator mLaunchCountComparator = new AppInfoLaunchCountComparator();
    private AppInfoNewInstallComparator mNewInstallComparator = new AppInfoNewInstallComparator();

    @Override
    public List<AppInfo> getRecommendApps(Collection<AppInfo> sourceItems) {
        // The range is twice the configured recommend count, capped by the input size; the
        // returned list is not trimmed to this range.
        int recommendCount = Math.min(DeviceConfig.getAllAppsRecommendCount() * 2, sourceItems.size());

        List<AppInfo> sortedList = new ArrayList<>();
        List<AppInfo> newInstalledList = new ArrayList<>();

        for (AppInfo info : sourceItems) {
            if (info.isNewInstalled()) {
                newInstalledList.add(info);
            } else {
                sortedList.add(info);
            }
        }

        Collections.sort(sortedList, mLaunchCountComparator);

        // Put up to two newly installed apps at the end of the recommended range
        if (!newInstalledList.isEmpty()) {
            Collections.sort(newInstalledList, mNewInstallComparator);
            int newAppsInsertPos = Math.min(2, newInstalledList.size());
            // Example: config count 4 and ten apps, three of them new, give a range of 8 and seven
            // sorted apps; insertIndex is min(6, 7) = 6, the two new apps land at 6 and 7, and the
            // third new app is not returned.
            int insertIndex = Math.min(recommendCount - newAppsInsertPos, sortedList.size());
            for (int i = insertIndex; i < insertIndex + newAppsInsertPos; i++) {
                sortedList.add(i, newInstalledList.get(i - insertIndex));
            }
        }

        return sortedList;
    }
}
