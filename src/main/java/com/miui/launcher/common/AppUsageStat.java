package com.miui.launcher.common;

/** How much and when a package was last used. */
public class AppUsageStat {
    private final String mPackageName;
    private final long mLastUsedTime;
    private final long mTotalTimeInForeground;

    public AppUsageStat(String packageName, long lastUsedTime, long totalTimeInForeground) {
        mPackageName = packageName;
        mLastUsedTime = lastUsedTime;
        mTotalTimeInForeground = totalTimeInForeground;
    }

    public String getPackageName() {
        return mPackageName;
    }

    /** Epoch time in milliseconds of the last use. */
    public long getLastUsedTime() {
        return mLastUsedTime;
    }

    public long getTotalTimeInForeground() {
        return mTotalTimeInForeground;
    }
}
