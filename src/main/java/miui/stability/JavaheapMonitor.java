/*
 * Watches the Java heap of the current process. After repeated checks find usage above a
 * percentage of the maximum heap, it dumps a cropped hprof and reports a pre-leak event. init
 * reads the percentage from the monitor service, records the package and version, and registers
 * checkJavaHeap as a GC watcher. checkJavaHeap also reposts itself on the background thread, with
 * a delay that shrinks as the heap fills. All checks stop once dumpHprof has set mDumpHprof, which
 * is never cleared.
 */
package miui.stability;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Process;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.util.Log;
import android.util.Pair;

import com.android.internal.os.BackgroundThread;
import com.android.internal.os.BinderInternal;

import miui.mqsas.sdk.LogUtils;
import miui.mqsas.sdk.MQSEventManagerDelegate;
import miui.util.FileUtils;
import miui.util.StabilityUtils;

public enum JavaheapMonitor {
    INSTANCE;

    public static final int THRESHOLD_RATIO_BASE = 100;
    private static final long ONE_SECOND_MILLIS = 1000;
    private static final int HIGH_MEM_TIMES_DEFAULT = 3;
    private static final String HIGH_MEM_TIMES = "persist.sys.resleak.javaheap.times";
    private static final long KB = 1024;
    private static final long MB = 1048576;
    private String mPkgName;
    private long mVersionCode;
    private boolean mIsSystem;
    private IResMonitorService mResMonitorService;

    private long mLastCheckHeapUptimeMillis = 0;
    private int mHighMemoryTimes = 0;
    private boolean mDumpHprof = false;
    /**
     * Percent of maxMemory at which the heap counts as high; it stays 100 when the service call
     * throws or returns false.
     */
    private int mPercentThreshold = THRESHOLD_RATIO_BASE;
    /**
     * Static, and only ever lowered by checkJavaHeap, which replaces it whenever it is zero or
     * above the current maxMemory-based limit.
     */
    private static long sThreshold = 0;
    private static final String TAG = JavaheapMonitor.class.getSimpleName();
    /**
     * Pairs of used-to-max ratio floor and delay before the next check, scanned from the last
     * entry. A delay of 0 means no repost, which leaves the next check to the GC watcher.
     */
    private static final Pair<Float, Long>[] sReportIntervals = new Pair[]{
            new Pair<>(0.0f, 0L),
            new Pair<>(0.4f, 30 * ONE_SECOND_MILLIS),
            new Pair<>(0.6f, 10 * ONE_SECOND_MILLIS),
    };

    public void init(Context context, IResMonitorService service) {
        String procName = Process.myProcessName();
        // A null context marks system_server; app processes must pass their context, which
        // initForAppProc reads for package and version.
        mIsSystem = context == null;
        mResMonitorService = service;

        int[] threshold = new int[1];
        try {
            // Any exception from the service call, including one from a null service, is logged
            // and the default threshold is kept.
            if (service.getJavaHeapLeakThreshold(Process.myProcessName(), threshold)) {
                this.mPercentThreshold = threshold[0];
                long maxMemory = Runtime.getRuntime().maxMemory();
                Log.i(TAG, "Java heap leak ratio threshold from RMS: " + mPercentThreshold
                        + "%, Max: " + maxMemory / MB + "Process name: " + procName);
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to get java heap threshold from server", e);
        }

        if (mIsSystem) {
            mPkgName = "system_server";
            mVersionCode = 0;
            startWatching();
        } else {
            initForAppProc(context);
        }
    }

    public void initForAppProc(Context context) {
        if (mIsSystem) {
            return;
        }

        ApplicationInfo appInfo = context.getApplicationInfo();
        mPkgName = context.getPackageName();
        mVersionCode = StabilityUtils.getVersionCodeByReflect(appInfo);
        startWatching();
    }

    private void startWatching() {
        Log.i(TAG, "Java heap monitor start in pkg: " + mPkgName);
        BinderInternal.addGcWatcher(this::checkJavaHeap);
    }

    private int getPercentThreshold() {
        return this.mPercentThreshold;
    }

    private static boolean setThreshold(long threshold) {
        sThreshold = threshold;
        Log.i(TAG, "set threshold success, threshold is:" + sThreshold / MB + "M");
        return true;
    }

    private void checkJavaHeap() {
        if (mDumpHprof) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        // Checks less than 10 s apart are dropped, which throttles the GC watcher and the reposted
        // runnable together.
        if (now - mLastCheckHeapUptimeMillis < 10 * ONE_SECOND_MILLIS) {
            return;
        }

        mLastCheckHeapUptimeMillis = now;

        long maxSize = Runtime.getRuntime().maxMemory();
        long totalSize = Runtime.getRuntime().totalMemory();
        long freeSize = Runtime.getRuntime().freeMemory();
        long usedSize = totalSize - freeSize;

        String procName = Process.myProcessName();
        String summary = "Java heap used=" + (usedSize / MB) + "M max=" + (maxSize / MB) + "M, proc: " + procName;
        Log.d(TAG, summary);

        int percentThreshold = getPercentThreshold();

        // Example: maxSize 512 MB (536870912 bytes) at 80% gives 536870912 / 100 = 5368709, times
        // 80 = 429496720 bytes, about 409 MB. The division happens first, on integers.
        if (sThreshold == 0 || sThreshold > (maxSize / THRESHOLD_RATIO_BASE) * percentThreshold) {
            sThreshold = (maxSize / THRESHOLD_RATIO_BASE) * percentThreshold;
        }

        if (usedSize > sThreshold) {
            // The property is read on each high reading, so the required count can change at
            // runtime. With the default 3, three consecutive high checks trigger the dump, and any
            // normal reading resets the count.
            int highMemTimes = SystemProperties.getInt(HIGH_MEM_TIMES, HIGH_MEM_TIMES_DEFAULT);
            mHighMemoryTimes++;
            if (mHighMemoryTimes >= highMemTimes) {
                if (mPkgName == null) {
                    Log.w(TAG, "Package name not initialized for process: " + procName);
                    return;
                }

                Log.e(TAG, "Java heap preleak in process: " + procName + ". summary: " + summary +
                        ", threshold:" + sThreshold / MB + "M.");
                dumpHprof(summary);
                return;
            }
        } else {
            mHighMemoryTimes = 0;
        }

        // Reached only when no dump was started. For example, 300 MB used of 512 MB is a ratio of
        // about 0.59, which is above 0.4 but not above 0.6, giving a 30 s delay.
        long delay = calcNextCheckDelay(freeSize, totalSize, maxSize);
        Log.v(TAG, "Check java heap usage finished! Next check delay: " + delay);
        if (delay > 0) {
            BackgroundThread.getHandler().postDelayed(this::checkJavaHeap, delay);
        }
    }

    private long calcNextCheckDelay(long free, long total, long max) {
        long used = total - free;
        // The +1 keeps the divisor above zero when max is 0.
        float usedRatio = used / (Math.abs(max) + 1.0F);

        for (int i = sReportIntervals.length - 1; i >= 0; --i) {
            if (usedRatio > sReportIntervals[i].first) {
                return sReportIntervals[i].second;
            }
        }

        return sReportIntervals[0].second;
    }

    private synchronized void dumpHprof(String summary) {
        if (mDumpHprof) {
            return;
        }
        // The flag is set under the lock before the thread starts, so concurrent callers start at
        // most one dump.
        mDumpHprof = true;

        new Thread(() -> {
            String logPath = "/data/miuilog/stability/hprof";
            if (!FileUtils.ensureDirExistAndWritable(logPath)) {
                Log.e(TAG, "Dump hprof failed. Dir not writable: " + logPath);
                return;
            }

            int pid = Process.myPid();
            String procName = Process.myProcessName();
            String file = LogUtils.getHprofFileName(pid, mPkgName, procName, mVersionCode);
            Bundle extras = new Bundle();
            // The event is still reported when the dump fails, just without the HprofFile entry;
            // only a directory failure returns before reporting.
            if (StabilityUtils.dumpCroppedHprof(logPath, file)) {
                extras.putString("HprofFile", logPath + "/" + file);
            }

            MQSEventManagerDelegate.getInstance().reportResourcePreleakEvent(
                    426, pid, procName, this.mPkgName, this.mVersionCode,
                    summary, extras);
        }).start();
    }
}
