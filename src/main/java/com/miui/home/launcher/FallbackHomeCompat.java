/*
 * Decides whether this launcher should give way to another home app, and if so starts the settings
 * package's home activity. The desired home is the provisioning package until the device is
 * provisioned, and the build's default home package after that. needKillSelf is true when that
 * package is outside a whitelist made of the system, the intent resolver and this app's own
 * package. When the desired home has already been used since boot and is not the CTS package, only
 * a log line is written and nothing is started.
 */
package com.miui.home.launcher;

import android.app.Activity;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.miui.home.common.utils.BuildConfigUtils;
import com.miui.home.launcher.common.Utilities;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class FallbackHomeCompat {
    private final BaseLauncher mLauncher;
    /**
     * Home packages that let this launcher stay. This app's own package is included, so the normal
     * case never needs the fallback.
     */
    private static final HashSet<String> DEFAULT_LAUNCHER_PACKAGE_WHITE_LIST_SET = new HashSet<>();
    /**
     * A desired home in this set always gets the fallback started, even if it was already used
     * since boot.
     */
    private static final HashSet<String> CTS_HOME_WHITE_LIST_SET = new HashSet<>();
    private final android.os.Handler mHandler;
    private String mDesiredHomePackageName;

    static {
        CTS_HOME_WHITE_LIST_SET.add("com.android.cts.deviceowner");

        DEFAULT_LAUNCHER_PACKAGE_WHITE_LIST_SET.add("android");
        DEFAULT_LAUNCHER_PACKAGE_WHITE_LIST_SET.add("com.android.intentresolver");
        DEFAULT_LAUNCHER_PACKAGE_WHITE_LIST_SET.add(Application.getInstance().getPackageName());
    }

    public FallbackHomeCompat(BaseLauncher launcher) {
        mLauncher = launcher;
        mHandler = new android.os.Handler(Looper.getMainLooper());
        // Read once here for the log and again in startFallbackHomeIfNeed, because provisioning
        // state can change between the two calls.
        mDesiredHomePackageName = getDesiredHomePackage();
        Log.d("Launcher.FullbackHome", "desired home package is " + mDesiredHomePackageName);
    }

    public boolean needKillSelf() {
        boolean needKillSelf = !DEFAULT_LAUNCHER_PACKAGE_WHITE_LIST_SET.contains(mDesiredHomePackageName);
        Log.d("Launcher.FullbackHome", "FallbackHomeCompat::needKillSelf::needKillSelf = " + needKillSelf);
        return needKillSelf;
    }

    public void startFallbackHomeIfNeed() {
        mDesiredHomePackageName = getDesiredHomePackage();
        boolean needKillSelf = needKillSelf();
        if (needKillSelf) {
            if (isOnlyKillSelf(mLauncher, mDesiredHomePackageName)) {
                Log.d("Launcher.FullbackHome", "desired home has started, only kill self:" + mDesiredHomePackageName);
            } else {
                Log.d("Launcher.FullbackHome", "startFallbackHome in idle handler");
                startFallbackHome(mLauncher);
            }
        }
    }

    private static void startFallbackHome(Activity activity) {
        // Targets only the settings package's HOME activity, launched as a new task and resetting
        // an existing task if needed.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        intent.setPackage("com.android.settings");
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                | Intent.FLAG_ACTIVITY_NEW_TASK);

        activity.startActivity(intent, null);
    }

    private String getDesiredHomePackage() {
        Application app = Application.getInstance();
        if (!Utilities.isProvisioned(app)) {
            // Before provisioning, the provisioning package is the desired home. It is not
            // whitelisted, so needKillSelf returns true.
            return "com.android.provision";
        }
        return BuildConfigUtils.getDefaultHomePackageName(app);
    }

    private static boolean isOnlyKillSelf(Context context, String packageName) {
        return isDesiredAppStarted(context, packageName)
                && !CTS_HOME_WHITE_LIST_SET.contains(packageName);
    }

    private static boolean isDesiredAppStarted(Context context, String packageName) {
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        if (usageStatsManager == null) {
            return false;
        }
        long current = System.currentTimeMillis();
        // Asks for daily usage buckets overlapping the last 10 seconds. A bucket can reach further
        // back than that, so entries are filtered by boot time below.
        List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, current - 10 * 1000, current);
        // No stats means the desired app is treated as not started, which leads to starting the
        // fallback home.
        if (stats == null) {
            return false;
        }
        // Boot time in wall-clock milliseconds. Example: now is 1,000,000 ms and elapsed time is
        // 400,000,000,000 ns, which is 400,000 ms, so boot was at 600,000. A package then counts
        // only if it was last used after that.
        long bootTime = System.currentTimeMillis() - SystemClock.elapsedRealtimeNanos() / 1000000;
        Iterator<UsageStats> iterator = stats.iterator();
        while (iterator.hasNext()) {
            UsageStats usageStats = iterator.next();
            if (usageStats != null && bootTime < usageStats.getLastTimeUsed()) {
                if (TextUtils.equals(usageStats.getPackageName(), packageName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
