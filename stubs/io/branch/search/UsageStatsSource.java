package io.branch.search;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;

import java.util.Collections;
import java.util.List;

/** Stand-in for the search SDK's usage stats source (not served): reads the system usage stats. */
public class UsageStatsSource {
    private final UsageStatsManager mManager;

    public UsageStatsSource(UsageStatsManager manager) {
        mManager = manager;
    }

    public List<UsageStats> query(int interval, long start, long end) {
        List<UsageStats> stats = mManager == null ? null : mManager.queryUsageStats(interval, start, end);
        return stats == null ? Collections.<UsageStats>emptyList() : stats;
    }
}
