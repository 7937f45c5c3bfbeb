/*
 * Handles surface layer leaks reported inside the system server. A report raises a leak level kept
 * in a system property. It may then capture diagnostics on a background thread: dumpsys output,
 * logcat, and heaps of SystemUI, the home package and the system server. The dump ends with an
 * exception event, and a gentle recovery may follow that kills SystemUI, home and background
 * processes and rechecks for leaks. mDumpState, guarded by the instance lock, orders these steps
 * so that recovery first waits for a running dump. mRenovationFailCount caps how many recovery
 * attempts run.
 */
package android.view;

import android.app.ActivityManager;
import android.app.ActivityThread;
import android.app.AppGlobals;
import android.content.pm.IPackageManager;
import android.os.Build;
import android.os.FileUtils;
import android.os.ParcelFileDescriptor;
import android.os.RemoteCallback;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;
import android.util.Slog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import miui.mqsas.IMQSNative;
import miui.mqsas.oom.OOMEventManager;
import miui.mqsas.scout.ScoutUtils;
import miui.mqsas.sdk.MQSEventManagerDelegate;
import miui.mqsas.sdk.event.GeneralExceptionEvent;

public final class SurfaceControlImpl extends SurfaceControlStub {
    /**
     * Values of mDumpState; the methods below compare against the literals 0, 1 and 2, which match
     * these.
     */
    private static final int DUMP_STATE_DUMPING = 1;
    private static final int DUMP_STATE_FINISHED = 2;
    private static final int DUMP_STATE_NONE = 0;
    private static final String FILE_DUMP_PREFIX = "layers_leak_";
    private static final String HPROF_FILE_DIR = "/data/miuilog/stability/resleak/layersleak/hprof";
    private static final String HPROF_SUFFIX = ".hprof";
    /**
     * Loaded in the static block from a system property, defaulting to 3000.
     */
    public static final int LAYERS_LEAKED_THRESHOLD;
    private static final String LAYER_LEAK = "layersleak";
    public static final String LAYER_LEAK_LEVEL_REBOOT = "reboot";
    public static final String LAYER_LEAK_LEVEL_WARNING = "warning";
    /**
     * Loaded in the static block, default 1; applyGenialRenovation stops trying once this many
     * attempts have been counted.
     */
    public static final int MAX_RENOVATION_FAILURE_COUNT;
    private static final int MAX_DUMPS = 2;
    private static final String MIUI_HOME_PKG_NAME = "com.miui.home";
    private static final String MQSASD = "miui.mqsas.IMQSNative";
    private static final String MQS_SF_PKG_NAME = "/system/bin/surfaceflinger";
    /**
     * Holds empty, warning or reboot; increaseLeakLevel only moves it forward along that order and
     * never clears it.
     */
    public static final String PROP_CURR_LEVEL = "sys.layerleak.current_level";
    private static final String PROP_LOG_GEOMETRY_LEVEL = "persist.sys.sc.geometry.loglevel";
    private static final String PROP_LOG_SC_DYNAMIC = "persist.sys.sc.dynamic.log";
    public static final String PROP_RENOVATION_AGGRESSIVE = "persist.sys.scout.layerleak.restart_sf_level";
    /**
     * Read as a boolean by applyGenialRenovation, so the value 1 written by
     * enableRenovationForLibraryTests enables gentle recovery.
     */
    public static final String PROP_RENOVATION_GENIAL = "persist.sys.scout.layerleak.restart_systemui";
    private static final String SURFACE_FILE_DIR = "/data/miuilog/stability/resleak/layersleak";
    private static final String SYSTEM_FILE_DIR = "/data/data/android/cache";
    private static final String SYSTEM_UI_PKG_NAME = "com.android.systemui";
    private static final String TAG = "SurfaceControlImpl";
    private static final String HTML_LAYER_PREFIX = "layerTree";
    /**
     * Binder proxy cached by getmDaemon; it stays null and is looked up again on the next call if
     * the service is not registered.
     */
    private static IMQSNative mDaemon;
    /**
     * Counts recovery attempts, successful or not, that got past the cap check.
     */
    private final AtomicInteger mRenovationFailCount = new AtomicInteger(0);
    /**
     * Dump lifecycle (0 none, 1 dumping, 2 finished), read and written under this instance's
     * monitor; it is never reset to 0, so one instance runs at most one dump.
     */
    private int mDumpState = 0;

    /**
     * Describes one capture request as parallel lists: actions[i] runs with params[i], plus extra
     * files to bundle; captureLog hands the lists to the daemon as they are, so actions and params
     * must stay the same length.
     */
    public static class Action {
        private List<String> actions = new ArrayList();
        private List<String> params = new ArrayList();
        private List<String> includeFiles = new ArrayList();

        public String toString() {
            return "Action{actions=" + this.actions + ", params=" + this.params + ", includeFiles=" + this.includeFiles + '}';
        }

        public void addActionAndParam(String action, String param) {
            this.actions.add(action);
            List<String> list = this.params;
            // A null param becomes empty so that params stays index-aligned with actions.
            if (param == null) {
                param = "";
            }
            list.add(param);
        }

        public void addIncludeFile(String logFile) {
            // Null or empty paths are dropped rather than sent to the daemon.
            if (TextUtils.isEmpty(logFile)) {
                return;
            }
            this.includeFiles.add(logFile);
        }

        public void addIncludeFiles(List<String> logFiles) {
            if (logFiles != null && logFiles.size() > 0) {
                for (String logFile : logFiles) {
                    addIncludeFile(logFile);
                }
            }
        }

        public void clearIncludeFiles() {
            List<String> list = this.includeFiles;
            if (list != null) {
                list.clear();
            }
        }
    }

    static {
        LAYERS_LEAKED_THRESHOLD = SystemProperties.getInt("persist.sys.debug.layers_leak_threshold", 3000);
        MAX_RENOVATION_FAILURE_COUNT = SystemProperties.getInt("persist.sys.scout.layerleak.renovation_count", 1);
        // In library test runs this turns on SurfaceControl's debug check for use after release.
        if (ScoutUtils.isLibraryTest()) {
            SurfaceControl.setDebugUsageAfterRelease(true);
        }
    }

    /**
     * Acts only in the system server. The level before escalation picks the path: on the first
     * report (level empty) in a library test a dump starts, followed by gentle recovery when not
     * aggressive; otherwise a non-aggressive report goes straight to gentle recovery, and an
     * aggressive one only raises the level.
     */
    public void reportOORException(boolean aggressive) {
        if (!ActivityThread.isSystem()) {
            return;
        }
        String currentLevel = increaseLeakLevel(aggressive);
        if (TextUtils.isEmpty(currentLevel) && ScoutUtils.isLibraryTest()) {
            startAsyncDumpIfNeed(!aggressive);
        } else if (!aggressive) {
            applyGenialRenovation();
        }
    }

    /**
     * Returns the level as it was before this call. Non-aggressive sets warning only when nothing
     * is set, so an existing reboot is kept; aggressive always sets reboot. Example: from empty, a
     * non-aggressive call returns "" and stores warning, then an aggressive call returns warning
     * and stores reboot. Synchronization keeps the read and the set from interleaving between
     * callers.
     */
    public synchronized String increaseLeakLevel(boolean aggressive) {
        String currentLevel;
        currentLevel = SystemProperties.get(PROP_CURR_LEVEL);
        if (!aggressive) {
            if (currentLevel.isEmpty()) {
                SystemProperties.set(PROP_CURR_LEVEL, LAYER_LEAK_LEVEL_WARNING);
            }
        } else {
            SystemProperties.set(PROP_CURR_LEVEL, LAYER_LEAK_LEVEL_REBOOT);
        }
        return currentLevel;
    }

    /**
     * Runs only on devices whose current SDK is above a nonzero initial SDK (e.g. initial 33,
     * current 34). It then fills each recovery property only if it is empty, so values set
     * elsewhere are kept.
     */
    public static void enableRenovationForLibraryTests() {
        boolean sjwh = false;
        if (Build.VERSION.DEVICE_INITIAL_SDK_INT > 0 && Build.VERSION.SDK_INT > Build.VERSION.DEVICE_INITIAL_SDK_INT) {
            sjwh = true;
        }
        if (!sjwh) {
            return;
        }
        if (TextUtils.isEmpty(SystemProperties.get(PROP_RENOVATION_AGGRESSIVE))) {
            SystemProperties.set(PROP_RENOVATION_AGGRESSIVE, LAYER_LEAK_LEVEL_REBOOT);
        }
        if (TextUtils.isEmpty(SystemProperties.get(PROP_RENOVATION_GENIAL))) {
            SystemProperties.set(PROP_RENOVATION_GENIAL, "1");
        }
    }

    /**
     * Starts the thread only from state 0, so calls during or after a dump do nothing. The state
     * is set to 1 under the lock before the thread starts, so ensureDumpFinished sees the dump as
     * running at once.
     */
    public synchronized void startAsyncDumpIfNeed(final boolean applyGenialRenovation) {
        if (this.mDumpState == 0) {
            this.mDumpState = 1;
            new Thread(new Runnable() {
                @Override
                public final void run() {
                    runAsyncDump(applyGenialRenovation);
                }
            }, TAG).start();
        }
    }

    /**
     * A failure in directory setup or in either dump skips the remaining dumps. The event is still
     * reported, and the state still reaches 2 with notifyAll, which releases waiters in
     * ensureDumpFinished. Recovery runs after the notify, so its own ensureDumpFinished call
     * returns immediately.
     */
    private void runAsyncDump(boolean applyGenialRenovation) {
        try {
            ensureDumpDirs();
            dumpSurfaceFlinger();
            dumpHprof();
        } catch (Exception e) {
            Slog.d(TAG, "Dump failed: " + e);
        }
        reportLayersLeakEvent();
        synchronized (this) {
            this.mDumpState = 2;
            notifyAll();
        }
        if (applyGenialRenovation) {
            applyGenialRenovation();
        }
    }

    /**
     * Gated by the gentle-recovery property. It waits for any running dump, then returns once the
     * fail count has reached the cap. Exceptions from the kills are ignored so the leak check
     * still runs.
     */
    public void applyGenialRenovation() {
        boolean leaked;
        if (!SystemProperties.getBoolean(PROP_RENOVATION_GENIAL, false)) {
            return;
        }
        ensureDumpFinished();
        int failCount = this.mRenovationFailCount.get();
        if (failCount >= MAX_RENOVATION_FAILURE_COUNT) {
            return;
        }
        try {
            killSystemUIAndHome();
            Slog.d(TAG, "Killing background processes");
            ActivityManager.getService().killAllBackgroundProcesses();
        } catch (Exception e) {
        }
        // Collecting before and after finalization lets objects freed by finalizers be reclaimed
        // before leaks are counted.
        System.gc();
        System.runFinalization();
        System.gc();
        leaked = SurfaceControl.checkLayersLeaked();
        // A leak still present gets exactly one recheck after 5 s, giving the killed processes
        // time to tear down.
        if (leaked) {
            SystemClock.sleep(TimeUnit.SECONDS.toMillis(5L));
            leaked = SurfaceControl.checkLayersLeaked();
        }
        // The count rises on every attempt. With the default cap of 1, the first attempt gives
        // restartTimes 1; if leaks remain in a library test, the level is raised to reboot, and
        // every later call returns at the cap check.
        int restartTimes = this.mRenovationFailCount.incrementAndGet();
        if (leaked) {
            Slog.w(TAG, "Failed to recover from layer leak!, restart times=" + restartTimes);
            if (restartTimes == MAX_RENOVATION_FAILURE_COUNT && ScoutUtils.isLibraryTest()) {
                increaseLeakLevel(true);
            }
            return;
        }
        Slog.i(TAG, "We might have recovered from layer leak!");
    }

    /**
     * Looks up each package for the current user and asks the activity manager to kill it,
     * SystemUI first and then home. A RemoteException propagates to the caller and skips any
     * remaining kill.
     */
    public void killSystemUIAndHome() throws RemoteException {
        Slog.i(TAG, "layers leak occured, trying to kill systemui and miui.home for recover");
        int uid = ActivityManager.getService().getCurrentUserId();
        IPackageManager pm = AppGlobals.getPackageManager();
        int pid = pm.getPackageUid(SYSTEM_UI_PKG_NAME, 268435456L, uid);
        ActivityManager.getService().killApplicationProcess(SYSTEM_UI_PKG_NAME, pid);
        int pid2 = pm.getPackageUid(MIUI_HOME_PKG_NAME, 268435456L, uid);
        ActivityManager.getService().killApplicationProcess(MIUI_HOME_PKG_NAME, pid2);
    }

    /**
     * Creates the layer-leak directory's parent before the directory itself, then the heap
     * directory and the cache directory that dumpRemoteHprof uses for temporary files.
     */
    private void ensureDumpDirs() {
        File file = new File(SURFACE_FILE_DIR);
        File parentFile = file.getParentFile();
        ScoutUtils.ensureDumpDir(parentFile.getAbsolutePath());
        ScoutUtils.ensureDumpDir(file.getAbsolutePath());
        ScoutUtils.ensureDumpDir(HPROF_FILE_DIR);
        ScoutUtils.ensureDumpDir(SYSTEM_FILE_DIR);
    }

    /**
     * Returns at once outside the system server. While the state is 1 it waits in 1-second slices,
     * up to 300 times (about 5 minutes); wait releases the monitor so runAsyncDump can set state 2
     * and notify. Interrupts are swallowed and the loop goes on. On timeout it only logs, and the
     * caller proceeds while the dump still runs.
     */
    public synchronized void ensureDumpFinished() {
        if (!ActivityThread.isSystem()) {
            return;
        }
        if (this.mDumpState == 1) {
            for (int time = 300; time > 0 && this.mDumpState == 1; time--) {
                try {
                    wait(TimeUnit.SECONDS.toMillis(1L));
                } catch (InterruptedException e) {
                }
            }
            if (this.mDumpState == 1) {
                Slog.w(TAG, "Previous dump timeout");
            }
        }
    }

    /**
     * Keeps at most 2 earlier zip archives, then asks the capture daemon to run the dumpsys and
     * logcat commands into the layer-leak directory, zipped. One millisecond timestamp names both
     * the capture and the HTML layer tree.
     */
    private void dumpSurfaceFlinger() {
        ScoutUtils.removeHistoricalDumps(SURFACE_FILE_DIR, ".zip", 2);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.US);
        String dataStr = format.format(new Date());
        Action as = new Action();
        as.addActionAndParam("dumpsys", "SurfaceFlinger");
        as.addActionAndParam("dumpsys", "activity");
        as.addActionAndParam("dumpsys", "window");
        as.addActionAndParam("dumpsys", "display");
        as.addActionAndParam("dumpsys", "meminfo");
        as.addActionAndParam("dumpsys", "gfxinfo system");
        as.addActionAndParam("dumpsys", "gfxinfo com.android.systemui");
        as.addActionAndParam("dumpsys", "gfxinfo com.miui.home");
        as.addActionAndParam("dumpsys", "gfxinfo com.miui.miwallpaper");
        as.addActionAndParam("logcat", "-b main,system,crash,events -d");
        String htmlTag = HTML_LAYER_PREFIX + dataStr.replace(" ", "-");
        as.addActionAndParam("dumpsys", "SurfaceFlinger --html-layer-tree " + htmlTag);
        // The HTML file is named after the tag passed to SurfaceFlinger above and is added to the
        // include list so the capture bundles it.
        as.addIncludeFile(SURFACE_FILE_DIR + File.separator + htmlTag + ".html");
        // Headline of the form layers_leak_<pid>_<timestamp>, identifying this process's capture.
        String sfLog = FILE_DUMP_PREFIX + android.os.Process.myPid() + "_" + dataStr;
        String where = SURFACE_FILE_DIR + File.separator;
        Slog.i(TAG, "dumpSurfaceFlinger: " + where);
        captureLog(LAYER_LEAK, sfLog, as, true, 1, false, where);
    }

    /**
     * Checks the daemon, type, headline and target path, logging and returning if any is missing.
     * An exception from the daemon call is logged, not thrown, so a failed capture does not abort
     * the dump thread.
     */
    private static void captureLog(String type, String headline, Action action, boolean isManual, int needZip, boolean isRealTime, String captureLogFilePath) {
        IMQSNative mClient = getmDaemon();
        if (mClient == null) {
            Slog.e(TAG, "CaptureLog no mqsasd!");
        } else if (TextUtils.isEmpty(type) || TextUtils.isEmpty(headline)) {
            Slog.e(TAG, "CaptureLog type or headline is null!");
        } else if (captureLogFilePath == null) {
            Slog.d(TAG, "CaptureLog where is null!");
        } else {
            try {
                mClient.captureLog(type, headline, action.actions, action.params, isManual, needZip, isRealTime, captureLogFilePath, action.includeFiles, false);
                Slog.d(TAG, "CaptureLog success.");
            } catch (Exception e) {
                Slog.e(TAG, "CaptureLog failed!", e);
            }
        }
    }

    /**
     * Keeps at most 2 earlier .hprof files. It dumps SystemUI on a second thread while dumping
     * home on this one, joins, and then dumps the system server's own heap. All three file names
     * share one timestamp at seconds precision.
     */
    private static void dumpHprof() {
        ScoutUtils.removeHistoricalDumps(HPROF_FILE_DIR, HPROF_SUFFIX, 2);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);
        String dateStr = format.format(new Date());
        Thread systemui = new Thread(new Runnable() {
            @Override
            public final void run() {
                SurfaceControlImpl.dumpRemoteHprof("com.android.systemui", new File(SurfaceControlImpl.HPROF_FILE_DIR, "com.android.systemui_" + dateStr + ".hprof"));
            }
        });
        systemui.start();
        dumpRemoteHprof(MIUI_HOME_PKG_NAME, new File(HPROF_FILE_DIR, "com.miui.home_" + dateStr + HPROF_SUFFIX));
        try {
            systemui.join();
        } catch (InterruptedException e) {
            Slog.e(TAG, "Current thread is interrupted when wait to dump of systemui to finish", e);
        }
        OOMEventManager.dumpHprof(HPROF_FILE_DIR + "/system_sever_" + android.os.Process.myPid() + "_" + dateStr + HPROF_SUFFIX, 4);
    }

    /**
     * Has the activity manager write the heap into a temporary file in the cache directory. The
     * result is copied to the target only when the callback fires within 60 s and the file is
     * non-empty; a dumpHeap that returns false is logged as a timeout. The finally block deletes
     * the temp file in every case.
     */
    private static void dumpRemoteHprof(String processName, File fileName) {
        CountDownLatch latch = new CountDownLatch(1);
        File temp = new File(SYSTEM_FILE_DIR, fileName.getName());
        try {
            try (ParcelFileDescriptor pfd = ParcelFileDescriptor.open(temp, 939524096)) {
                // The callback counts down the latch when the dump completes, which releases the
                // await below.
                boolean started = ActivityManager.getService().dumpHeap(processName, 0, true, false, false, null, temp.getAbsolutePath(), pfd, new RemoteCallback(result -> latch.countDown()));
                boolean success = false;
                if (started) {
                    if (latch.await(60L, TimeUnit.SECONDS)) {
                        success = true;
                    }
                }
                if (success) {
                    if (temp.length() > 0) {
                        FileUtils.copy(temp, fileName);
                        Log.i(TAG, "hprof saved to " + fileName);
                    }
                } else {
                    Log.w(TAG, "failed to dump hprof of " + processName + ": timeout");
                }
            } catch (Exception e) {
                Log.w(TAG, "failed to dump hprof of " + processName + ": " + e.getMessage());
            }
        } finally {
            temp.delete();
        }
    }

    /**
     * Builds an exception event for the surfaceflinger binary carrying the leaked-layer
     * description (empty if none), with the layer-leak directory attached and marked for upload.
     */
    private static void reportLayersLeakEvent() {
        GeneralExceptionEvent generalExceptionEvent = new GeneralExceptionEvent();
        generalExceptionEvent.setType(449);
        generalExceptionEvent.setPackageName(MQS_SF_PKG_NAME);
        generalExceptionEvent.setTimeStamp(System.currentTimeMillis());
        generalExceptionEvent.setSummary("layers leak?");
        String leakMsg = SurfaceControl.getLeakedLayers();
        generalExceptionEvent.setDetails(TextUtils.isEmpty(leakMsg) ? "" : leakMsg);
        generalExceptionEvent.setKeyWord("LAYERS_LEAK");
        generalExceptionEvent.setUpload(true);
        List<String> extraFiles = new ArrayList<>();
        extraFiles.add("/data/miuilog/stability/resleak/layersleak/");
        generalExceptionEvent.setExtraFiles(extraFiles);
        MQSEventManagerDelegate.getInstance().reportGeneralException(generalExceptionEvent);
        Slog.i(TAG, "Report layers leak event to MQS!");
    }

    /**
     * Returns null when the service is not registered; a non-null proxy is cached for later calls.
     */
    private static IMQSNative getmDaemon() {
        if (mDaemon == null) {
            mDaemon = IMQSNative.Stub.asInterface(ServiceManager.getService(MQSASD));
            if (mDaemon == null) {
                Slog.e(TAG, "mqsasd not available!");
            }
        }
        return mDaemon;
    }

    /**
     * Case-sensitive substring match; a null name throws NullPointerException.
     */
    public boolean needRoundCornerLog(String name) {
        return name.contains("RoundCorner");
    }
}
