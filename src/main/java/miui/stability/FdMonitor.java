/*
 * Watches the process's file descriptor usage and escalates in steps as it grows: first it enables
 * native fd tracking, then it dumps a cropped heap profile and an fd-track log and reports a leak
 * event, and finally it calls nativeTriggerAbort. Thresholds come from system properties as ratios
 * of the fd rlimit, which is read through JNI at class load. They are computed lazily on first use
 * and clamped to a minimum for each step. init records the app context, where none means
 * system_server, and if a property allows it, starts a background thread that samples the fd count
 * at a fixed interval and drives switchFdTrackState. mCurrState is shared between that thread and
 * any direct caller of switchFdTrackState.
 */
package miui.stability;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemProperties;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Optional;

import miui.mqsas.scout.ScoutUtils;
import miui.mqsas.sdk.LogUtils;
import miui.mqsas.sdk.MQSEventManagerDelegate;
import miui.util.StabilityUtils;

public enum FdMonitor {
    INSTANCE;

    private static final String TAG = FdMonitor.class.getSimpleName();

    /**
     * Fallback rlimit of 32768, used when the native query returns zero or less.
     */
    private static final long DEFAULT_SYS_FD_RLIMIT = 32 * 1024;
    /**
     * Stays 0 if the JNI library fails to load; every computed threshold then collapses to its
     * minimum.
     */
    private static long sFdRlimit;

    /**
     * Empty until init receives a non-null context; isSystem treats an empty value as running in
     * system_server.
     */
    private Optional<Context> mAppContext = Optional.empty();

    private static final String PROP_FDTRACK_INTERVAL = "persist.debug.fdtrack_interval";
    private static final String PROP_SPAWN_FDTRACK_THREAD = "persist.sys.resleak.spawn_fdtrack_thread";

    /**
     * Property names indexed by [process type ordinal][threshold step]; each property holds a
     * ratio that overrides the matching entry in FDTRACK_DEFAULT_THRESHOLD_RATE.
     */
    private static final String[][] FDTRACK_THRESHOLD_PROP = {
        {
            "persist.sys.resleak.fd.sys_enable_threshold",
            "persist.sys.resleak.fd.sys_report_threshold",
            "persist.sys.resleak.fd.sys_abort_threshold"
        },
        {
            "persist.sys.resleak.fd.app_enable_threshold",
            "persist.sys.resleak.fd.app_report_threshold",
            "persist.sys.resleak.fd.app_abort_threshold"
        },
        {
            "persist.sys.resleak.fd.svc_enable_threshold",
            "persist.sys.resleak.fd.svc_report_threshold",
            "persist.sys.resleak.fd.svc_abort_threshold"
        }
    };

    // 各プロセスTypeと各しきい値Typeのデフォルト比率。しきい値 = rlimit / 1024 * 比率
    private static final int[][] FDTRACK_DEFAULT_THRESHOLD_RATE = {
        {50, 70, 90},
        {110, 130, 150},
        {110, 130, 150}
    };
    // 各しきい値Typeの下限
    private static final long[] FDTRACK_MIN_THRESHOLD = {
        500,
        1000,
        40000,
    };

    /**
     * Filled by initThreshold. A 0 at [0][0] means the table is not yet computed, because every
     * computed value is at least its FDTRACK_MIN_THRESHOLD entry.
     */
    private static final long[][] FDTRACK_THESHOLD =
            new long[ResMonitorStub.PROC_TYPE_NUM][ResMonitorImpl.THRESHOLD_TYPE_NUM];

    /**
     * UNKNOWN until init sets it to SYSTEM_SERVER or APP; its ordinal selects the threshold row.
     */
    private static ResMonitorStub.ProcType sProcType;
    private static String sProcName;
    /**
     * 0 is idle, 1 is tracking enabled, 2 is leak reported and 3 is abort; a background pass
     * moves it up by one only while the fd count is above the current state's threshold.
     */
    private int mCurrState = 0;

    private static native long nativeGetFdRlimit();

    private static native boolean nativeEnableFdTrack();

    private static native void nativeTriggerAbort();

    private static native boolean nativeDumpFdTrack(String absPath);

    static {
        // A library that is missing or refused is caught below, which leaves sFdRlimit at 0.
        try {
            System.loadLibrary("fdmonitor_jni");

            long fdlimit = nativeGetFdRlimit();
            Log.i(TAG, "Fd rlimit: " + fdlimit);
            // Example: a native result of 4096 is kept, while 0 or -1 falls back to 32768.
            if (fdlimit > 0) {
                FdMonitor.sFdRlimit = fdlimit;
            } else {
                FdMonitor.sFdRlimit = DEFAULT_SYS_FD_RLIMIT;
            }
        } catch (SecurityException | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }

        sProcName = android.os.Process.myProcessName();
        sProcType = ResMonitorStub.ProcType.UNKNOWN;
    }

    public void init(Context appContext) {
        // A null context is stored as empty, so this process counts as system_server wherever
        // isSystem is checked.
        mAppContext = Optional.ofNullable(appContext);
        sProcName = android.os.Process.myProcessName();
        sProcType = isSystem() ? ResMonitorStub.ProcType.SYSTEM_SERVER : ResMonitorStub.ProcType.APP;

        // The polling thread starts only when this property is true; otherwise the state changes
        // only through direct calls to switchFdTrackState.
        boolean spawnFdTrack = SystemProperties.getBoolean(PROP_SPAWN_FDTRACK_THREAD, false);
        if (spawnFdTrack) {
            spawnFdLeakCheckThread();
        }
    }

    public long getThreshold(int procTypeIndex, int threshTypeIndex) {
        // Out-of-range indexes return Long.MAX_VALUE, so an fd count compared against the result
        // never crosses the threshold.
        if (procTypeIndex < 0 || procTypeIndex >= ResMonitorStub.PROC_TYPE_NUM
                || threshTypeIndex < 0 || threshTypeIndex >= ResMonitorImpl.THRESHOLD_TYPE_NUM) {
            Log.w(TAG, "Invalid argument: " + procTypeIndex + ", " + threshTypeIndex);
            return Long.MAX_VALUE;
        }
        // Thresholds are computed on first demand, so the property values are read at that moment
        // and never read again.
        if (FDTRACK_THESHOLD[0][0] == 0) {
            initThreshold();
        }
        return FDTRACK_THESHOLD[procTypeIndex][threshTypeIndex];
    }

    public void switchFdTrackState(long fdNum, int nextState) {
        // Once the abort step is reached, no further transitions are taken.
        if (mCurrState > 2) {
            Log.w(TAG, "Fd leak abort should be triggered for proc: " + sProcName);
            return;
        }

        Log.d(
                TAG,
                "Switch fdtrack state for proc: "
                        + sProcName
                        + ", type: "
                        + sProcType
                        + ". New state: "
                        + nextState
                        + ", fd num: "
                        + fdNum);

        // nextState 1 turns on native tracking, 2 starts the asynchronous dump and report, and 3
        // calls nativeTriggerAbort; any other value only records the state.
        switch (nextState) {
            case 1:
                enableFdTrack();
                break;
            case 2:
                captureLogsAndReportLeak(fdNum);
                break;
            case 3:
                nativeTriggerAbort();
                break;
            default:
                break;
        }
        // The state is recorded after the action, so on its next pass the polling loop compares
        // against the next step's threshold.
        mCurrState = nextState;
    }

    public void enableFdTrack() {
        boolean suc = nativeEnableFdTrack();
        Log.d(TAG, "Enable fdtrack for proc: " + sProcName + ", suc: " + suc);
    }

    /**
     * Example: pid 1234, name app, max fd 2300, package app and version 5 give "2nd level Fd leak.
     * proc: app, pid: 1234, max fd: 2300, pkg: app, version: 5"; a negative version leaves out the
     * last field.
     */
    private static String generateSummary(
            int processId, String appName, long fdMax, String appPackageName, long appVersion) {
        String summary =
                "2nd level Fd leak. proc: "
                        + appName
                        + ", pid: "
                        + processId
                        + ", max fd: "
                        + fdMax
                        + ", pkg: "
                        + appPackageName;
        if (appVersion >= 0) {
            summary += ", version: " + appVersion;
        }
        return summary;
    }

    /**
     * The dumps and the report run on a new thread, so switchFdTrackState returns to the polling
     * loop without waiting for them.
     */
    private void captureLogsAndReportLeak(long fdMax) {
        Log.i(TAG, "Handle fd leak in proc: " + sProcName + ", max fd: " + fdMax);
        new Thread(
                        () -> {
                            // mAppContext.get() is reached only in the non-system branch, where
                            // init stored a non-null context.
                            String appPackageName =
                                    isSystem()
                                            ? "system_server"
                                            : mAppContext.get().getPackageName();
                            // system_server reports version 0, which generateSummary still prints,
                            // since it drops only negative versions.
                            long appVersion =
                                    isSystem()
                                            ? 0
                                            : StabilityUtils.getVersionCodeByReflect(
                                                    mAppContext.get().getApplicationInfo());

                            String hprofDumpDir = "/data/miuilog/stability/hprof";
                            String hprofDumpFileName =
                                    LogUtils.getHprofFileName(
                                            android.os.Process.myPid(), "fdleak_");
                            // Stays empty when the heap dump fails; reportFdLeak then still
                            // receives a non-null, empty path.
                            String hprofAbsPath = "";
                            if (StabilityUtils.dumpCroppedHprof(hprofDumpDir, hprofDumpFileName)) {
                                hprofAbsPath = hprofDumpDir + "/" + hprofDumpFileName;
                            }

                            String fdtrackDumpDir = "/data/miuilog/stability/fdtrack";
                            String fdtrackDumpFileName =
                                    LogUtils.getFdtrackDumpFileName(android.os.Process.myPid());
                            String fdtrackAbsPath = "";
                            if (dumpFdTrack(fdtrackDumpDir, fdtrackDumpFileName)) {
                                fdtrackAbsPath = fdtrackDumpDir + "/" + fdtrackDumpFileName;
                            }

                            FdMonitor.reportFdLeak(
                                    android.os.Process.myPid(),
                                    sProcName,
                                    appPackageName,
                                    appVersion,
                                    fdMax,
                                    fdtrackAbsPath,
                                    hprofAbsPath);
                        })
                .start();
    }

    /**
     * Returns false if the directory can't be prepared, the native dump fails or the permissions
     * can't be set; in each case the caller reports an empty fdtrack path.
     */
    private static boolean dumpFdTrack(String dir, String fileName) {
        if (!ScoutUtils.ensureDumpDir(dir)) {
            return false;
        }
        // Runs before the new dump is written, on files ending in .txt, with a limit argument of
        // 3.
        ScoutUtils.removeHistoricalDumps(dir, ".txt", 3);
        String fdTrackAbsPath = dir + "/" + fileName;

        if (!nativeDumpFdTrack(fdTrackAbsPath)) {
            return false;
        }

        // 0660 is octal, giving read and write access to the owner and group only.
        int mode = 0660;
        return StabilityUtils.setFilePermission(fdTrackAbsPath, mode, -1, -1);
    }

    /**
     * @hide
     */
    public static void reportFdLeak(
            int pid,
            String proc,
            String pkg,
            long version,
            long maxFd,
            String fdtrackDumpFile,
            String hprofFile) {
        String summary = generateSummary(pid, sProcName, maxFd, pkg, version);
        Bundle extra = new Bundle();
        // These checks skip a key only when null is passed. captureLogsAndReportLeak passes empty
        // strings for failed dumps, so in that case the keys are present but empty.
        if (fdtrackDumpFile != null) {
            extra.putString("FdtrackDumpFile", fdtrackDumpFile);
        }
        if (hprofFile != null) {
            extra.putString("HprofFile", hprofFile);
        }

        MQSEventManagerDelegate.getInstance()
                .reportResourcePreleakEvent(
                        432,
                        pid,
                        proc,
                        pkg,
                        version,
                        summary,
                        extra);
    }

    private boolean isSystem() {
        // True when init was given no context, and also when init was never called.
        return mAppContext.isEmpty();
    }

    /**
     * For each process row and step column: reads the ratio property, scales it by the rlimit,
     * caps the result at the rlimit, then raises it to the step's minimum.
     */
    private static void initThreshold() {
        for (int i = 0; i < ResMonitorStub.PROC_TYPE_NUM; i++) {
            for (int j = 0; j < ResMonitorImpl.THRESHOLD_TYPE_NUM; j++) {
                int ratio =
                        SystemProperties.getInt(
                                FDTRACK_THRESHOLD_PROP[i][j], FDTRACK_DEFAULT_THRESHOLD_RATE[i][j]);
                long resultRlimit = calculateThresholdByRatio(ratio);
                resultRlimit = Math.min(resultRlimit, sFdRlimit);
                // With the default rlimit of 32768, the first row's default ratios 50, 70 and 90
                // give 1600, 2240 and 2880; the first two are kept, and the third is raised to its
                // 40000 minimum.
                FDTRACK_THESHOLD[i][j] = Math.max(resultRlimit, FDTRACK_MIN_THRESHOLD[j]);
            }
        }
        ResMonitorImpl.printThresholds(0, FDTRACK_THESHOLD, str -> Log.i(TAG, str));
    }

    public static long calculateThresholdByRatio(long ratio) {
        // Divides before multiplying, so an rlimit of 32768 gives 32 per ratio unit, and any
        // rlimit under 1024 gives 0 whatever the ratio.
        return (sFdRlimit / 1024 * ratio);
    }

    private void spawnFdLeakCheckThread() {
        // Sampling interval in milliseconds, 120000 by default; it is read once, before the thread
        // starts.
        final long interval = SystemProperties.getLong(PROP_FDTRACK_INTERVAL, 120000);
        new Thread(
                        () -> {
                            while (true) {
                                // This is read on every pass for the current state, so each state
                                // change raises the gc trigger to the next threshold.
                                long enableThreshold = getThreshold(sProcType.ordinal(), mCurrState);
                                // A failed sample returns -1, which never exceeds a threshold, so
                                // it changes nothing.
                                int maxfd = getMaxFd();
                                if (maxfd > enableThreshold) {
                                    // Collecting garbage and running finalizers lets descriptors
                                    // held only by unreachable objects be closed before the count
                                    // is taken again.
                                    System.gc();
                                    System.runFinalization();
                                    maxfd = getMaxFd();
                                }
                                // The state advances only when maxfd is still above the threshold
                                // for the current state after gc.
                                if (maxfd > enableThreshold) {
                                    // Example: in an app whose enable threshold is 3520, a pass
                                    // that still measures 3600 after gc moves the state from 0 to
                                    // 1 and enables tracking; the next pass compares against the
                                    // report threshold.
                                    switchFdTrackState(maxfd, mCurrState + 1);
                                }
                                try {
                                    // An interrupt only cuts the current sleep short; the loop
                                    // keeps running.
                                    Thread.sleep(interval);
                                } catch (InterruptedException ie) {
                                }
                            }
                        },
                        "miui-fdtrack-runner")
                .start();
    }

    // /dev/nullを開いて得られたfd番号を現在の最大fdとみなす
    private static int getMaxFd() {
        FileDescriptor devNull = null;
        try {
            // Because open hands out the lowest free number, a gap left by a closed low descriptor
            // makes the sample smaller than the real number of open descriptors.
            devNull = Os.open("/dev/null", OsConstants.O_RDONLY | OsConstants.O_CLOEXEC, 0);
            return devNull.getInt$();
        } catch (ErrnoException ex) {
            Log.e(TAG, "Failed to get maximum fd: " + ex);
            return -1;
        } finally {
            if (devNull != null) {
                try {
                    Os.close(devNull);
                } catch (ErrnoException ex) {
                    // A failure to close is rethrown as an unchecked exception to the caller,
                    // rather than returned as -1.
                    throw new RuntimeException(ex);
                }
            }
        }
    }

    /**
     * Writes the same threshold table that initThreshold logs, but to the given writer.
     */
    void dumpThresholds(PrintWriter pw) {
        // force initThreshold()
        getThreshold(0, 0);
        ResMonitorImpl.printThresholds(0, FDTRACK_THESHOLD, str -> pw.println(str));
    }
}
