/*
 * Queries the usage stats service for the period from the given time until now and folds the
 * returned records into one total per wanted package. A missing service, an empty or null package
 * set, a failed query or a null answer each yields an empty map rather than an error.
 */
package com.miui.launcher.utils;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.util.Log;

import com.miui.launcher.common.AppUsageStat;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Reads package usage from the usage stats service. */
public class PkgUsageStatsUtils {
    private static final String TAG = "PkgUsageStatsUtils";

    /**
     * Returns the usage since the given time of the given packages, keyed by package name.
     * Packages not used in that time are absent.
     */
    public static Map<String, AppUsageStat> loadAllPackageUsageStats(Context context, long since,
            Collection<String> packages) {
        Map<String, AppUsageStat> result = new HashMap<>();
        UsageStatsManager usm = context.getSystemService(UsageStatsManager.class);
        if (usm == null || packages == null || packages.isEmpty()) {
            return result;
        }
        List<UsageStats> stats;
        try {
            // INTERVAL_BEST lets the service choose the bucket size, so one package can appear in
            // several records.
            stats = usm.queryUsageStats(UsageStatsManager.INTERVAL_BEST, since,
                    System.currentTimeMillis());
        } catch (Exception e) {
            Log.w(TAG, "queryUsageStats failed", e);
            return result;
        }
        if (stats == null) {
            return result;
        }
        for (UsageStats stat : stats) {
            String pkg = stat.getPackageName();
            // Records last used before since are skipped even though the query returned them.
            if (!packages.contains(pkg) || stat.getLastTimeUsed() < since) {
                continue;
            }
            AppUsageStat old = result.get(pkg);
            if (old == null) {
                result.put(pkg, new AppUsageStat(pkg, stat.getLastTimeUsed(),
                        stat.getTotalTimeInForeground()));
            } else {
                // Merging keeps the later last-used time and sums the foreground time; for
                // example, records (1000, 50) and (1500, 30) give (1500, 80).
                result.put(pkg, new AppUsageStat(pkg,
                        Math.max(old.getLastUsedTime(), stat.getLastTimeUsed()),
                        old.getTotalTimeInForeground() + stat.getTotalTimeInForeground()));
            }
        }
        return result;
    }
}
