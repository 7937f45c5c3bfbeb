package io.branch.search;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** Stand-in for the search SDK's usage query (not served): the usage stats of the given packages in a time window. */
public class UsageStatsQuery {
    private final UsageStatsSource mSource;
    private final Set<String> mPackages;

    public UsageStatsQuery(UsageStatsSource source, Set<String> packages) {
        mSource = source;
        mPackages = packages;
    }

    public List<UsageStats> queryAppUsages(long start, long end) {
        return filter(mSource.query(UsageStatsManager.INTERVAL_BEST, start, end));
    }

    public List<UsageStats> queryDailyAppUsages(long start, long end) {
        return filter(mSource.query(UsageStatsManager.INTERVAL_DAILY, start, end));
    }

    private List<UsageStats> filter(List<UsageStats> stats) {
        List<UsageStats> out = new ArrayList<>();
        for (UsageStats s : stats) {
            if (mPackages.contains(s.getPackageName())) {
                out.add(s);
            }
        }
        return out;
    }
}
