/*
 * Static helpers for handling Java exception events. System-property checks tell test, unreleased
 * and debuggable builds apart, and the dump quotas and directory permissions below depend on them.
 * The test-mode methods read their properties on every call, while the public boolean constants
 * are read once when the class loads. A binder-failure check filters an event by message and
 * process, logs that process's binder transaction file and then sends it a quit signal.
 * removeHistoricalDumps trims a dump directory to a quota such as those returned by the
 * get*MaxDumpSize methods.
 */
package miui.mqsas.scout;

import android.os.FileUtils;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Slog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import miui.mqsas.sdk.event.JavaExceptionEvent;
import miui.os.Build;

public class ScoutUtils {
    private static final String TAG = "ScoutUtils";
    public static final String MIUI_JE_TAG = "MIUIScout" + " JE";
    public static final String MIUI_ANR_TAG = "MIUIScout" + " ANR";
    public static final String MIUI_WDT_TAG = "MIUIScout" + " Watchdog";
    public static final String MIUI_NE_TAG = "MIUIScout" + " NE";
    public static final String MIUI_APP_TAG = "MIUIScout" + " App";
    public static final String MIUI_WINDOW_LEAK_TAG = "MIUIScout" + " WindowLeak";
    public static final String MIUI_ACTIVITY_LEAK_TAG = "MIUIScout" + " ActivityLeak";
    public static final String MIUI_MEM_TAG = "MIUIScout" + " Memory";
    public static final String MIUI_SYS_TAG = "MIUIScout" + " System";
    public static final String PROPERTIES_MTBF_MIUI_TEST = "ro.miui.mtbftest";
    public static final String PROPERTIES_MI_DEVELOPMENT = "ro.mi.development";
    public static final String PROPERTIES_INTERNAL_TRIAL_USER = "persist.sys.internal_trial_user";
    public static final String PROPERTIES_DEBUG_HPROF_ENABLE = "persist.sys.debug.hprof.enable";
    public static final String PROPERTIES_DEBUG_HPROF_PROGRAM = "persist.sys.debug.hprof.program";
    public static final String PROPERTIES_DEBUG_HPROF_FILEPATH = "persist.sys.debug.hprof.filepath";
    public static final String PROPERTIES_MTBF_TEST = "persist.mtbf.test";
    public static final String PROPERTIES_OMNI_TEST = "persist.omni.test";
    public static final String PROPERTIES_APP_MTBF_TEST = "persist.sys.debug.app.mtbf_test";
    public static final String PROPERTIES_MTBF_COREDUMP = "persist.reboot.coredump";
    public static final String PROPERTIES_SCOUT_BINDER_GKI = "persist.sys.scout_binder_gki";

    /**
     * The property is read as an integer, so only a value that parses to 1 counts as enabled.
     */
    public static boolean isOmniTest() {
        return SystemProperties.getInt(PROPERTIES_OMNI_TEST, 0) == 1;
    }

    /**
     * True when the coredump flag is set or the integer test property equals 1, and both are read
     * again on each call.
     */
    public static boolean isMtbfTest() {
        return (SystemProperties.getBoolean(PROPERTIES_MTBF_COREDUMP, false)
                || SystemProperties.getInt(PROPERTIES_MTBF_MIUI_TEST, 0) == 1);
    }
    /**
     * These are snapshots taken at class initialization, so later property changes reach only the
     * methods above.
     */
    public static final boolean REBOOT_COREDUMP =
            SystemProperties.getBoolean(PROPERTIES_MTBF_COREDUMP, false);
    public static final boolean MTBF_MIUI_TEST =
            SystemProperties.getInt(PROPERTIES_MTBF_MIUI_TEST, 0) == 1;
    public static final boolean SCOUT_BINDER_GKI =
            SystemProperties.getBoolean(PROPERTIES_SCOUT_BINDER_GKI, false);
    /**
     * Per-process binder log directories; getBinderFile appends a pid to one of these to build a
     * file path.
     */
    public static final String BINDER_FS_PATH_GKI = "/dev/binderfs/binder_logs/proc/";
    public static final String DEBUG_FS_PATH_MIUI = "/sys/kernel/debug/binder/proc_transaction/";
    public static final String BINDER_FS_PATH_MIUI = "/dev/binderfs/binder_logs/proc_transaction/";

    /**
     * True if the MTBF test flag is set or omni test is active.
     */
    public static boolean isUatTest() {
        return SystemProperties.getBoolean(
                        PROPERTIES_MTBF_TEST, false) || isOmniTest();
    }

    public static boolean isAppLibraryTest() {
        return SystemProperties.getBoolean(PROPERTIES_APP_MTBF_TEST, false);
    }

    /**
     * Test mode for the dump quotas, ensureDumpDir and removeHistoricalDumps; any of the MTBF,
     * omni or UAT checks turns it on.
     */
    public static boolean isLibraryTest() {
        return (isMtbfTest() || isOmniTest() || isUatTest());
    }

    /**
     * True on development builds or for internal trial users.
     */
    public static boolean isUnReleased() {
        return SystemProperties.getBoolean(PROPERTIES_MI_DEVELOPMENT, false)
                || SystemProperties.getBoolean(PROPERTIES_INTERNAL_TRIAL_USER, false);
    }

    public static final String PROPERTIES_CLIPDATA_PROC = "persist.sys.debug.app.clipdata";
    public static final boolean ENABLED_SCOUT = SystemProperties.getBoolean("persist.sys.miui_scout_enable", false);
    /**
     * isOOMEvent compares each entry by exact class name.
     */
    private static final String[] INTERESTED_CLASS = {"java.lang.OutOfMemoryError"};
    /**
     * isInterestedBinderFailEvent looks for each entry as a substring of the exception message.
     */
    private static final String[] INTERESTED_BINDER_EXCEPTION_MSG = {"can't deliver broadcast", "When they come for you"};
    public static final String PACKAGESNAME_MILINK = "com.milink.service";
    /**
     * Signal number 3 is SIGQUIT on Linux.
     */
    public static final int SIGNAL_QUIT = 3;
    /**
     * In each MIN/MAX pair the MAX value applies in test or unreleased builds and the MIN value
     * applies otherwise.
     */
    public static final int MIN_HPORF_COUNT = 1;
    public static final int MAX_HPROF_COUNT = 2;
    public static final int MIN_APP_HPORF_COUNT = 1;
    public static final int MAX_APP_HPROF_COUNT = 3;
    public static final int MIN_SYSTEM_HPORF_COUNT = 1;
    public static final int MAX_SYSTEM_HPROF_COUNT = 2;
    private static final String[] mImportantProcesses = new String[]{"com.android.systemui", "com.android.development"};

    /**
     * Requires an exact match on either name, so a subprocess such as "com.android.systemui:x" can
     * match only through its package name.
     */
    public static boolean isInterestedBinderFailProcess(JavaExceptionEvent event) {
        for (String process : mImportantProcesses) {
            if (process.equals(event.getProcessName()) || process.equals(event.getPackageName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * A null or empty message never matches; otherwise any listed substring found anywhere in the
     * message is enough.
     */
    public static boolean isInterestedBinderFailEvent(JavaExceptionEvent event) {
        String msg = event.getExceptionMessage();
        if (TextUtils.isEmpty(msg)) {
            return false;
        }
        for (String exceptionMsg : INTERESTED_BINDER_EXCEPTION_MSG) {
            if (msg.contains(exceptionMsg)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks in this order: the binderfs transaction log, the debugfs transaction log, and the GKI
     * binderfs log only when SCOUT_BINDER_GKI is set. For pid 1234 the first candidate is
     * /dev/binderfs/binder_logs/proc_transaction/1234. If none of the files exists, it logs a
     * warning and returns null.
     */
    public static File getBinderFile(int pid) {
        File fileBinderReader = null;
        File fileBinderDebugfs = new File(DEBUG_FS_PATH_MIUI + String.valueOf(pid));
        File fileBinderLogfs = new File(BINDER_FS_PATH_MIUI + String.valueOf(pid));
        File fileBinderGki = new File(BINDER_FS_PATH_GKI + String.valueOf(pid));
        if (fileBinderLogfs.exists()) {
            fileBinderReader = fileBinderLogfs;
        } else if (fileBinderDebugfs.exists()) {
            fileBinderReader = fileBinderDebugfs;
        } else if (SCOUT_BINDER_GKI && fileBinderGki.exists()) {
            fileBinderReader = fileBinderGki;
        } else {
            Slog.w(TAG, "system_server binder debugfs or binder logfs are not exist");
        }
        return fileBinderReader;
    }

    /**
     * Copies the binder file line by line into the log between start and end markers. An I/O
     * failure is printed, and the end marker is still logged afterwards.
     */
    public static void dumpProcBinderInfo(int pid) {
        File readBinderFile;
        String binderTransactionInfo;
        if ((readBinderFile = getBinderFile(pid)) == null)
            return;
        Slog.w(MIUI_JE_TAG, "Binder Log: Dump pid(" + pid + ") Binder Info Start");
        BufferedReader BinderReader = null;
        try {
            BinderReader = new BufferedReader(new FileReader(readBinderFile));
            while ((binderTransactionInfo = BinderReader.readLine()) != null) {
                // In GKI mode only lines that contain the marker string are logged.
                if (SCOUT_BINDER_GKI && !binderTransactionInfo.contains("MIUI")) {
                    continue;
                }
                Slog.w(MIUI_JE_TAG, "Binder Log:" + binderTransactionInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The reader is closed in finally, so it is released even when a read throws.
            if (BinderReader != null) {
                try {
                    BinderReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Slog.w(MIUI_JE_TAG, "Binder Log: Dump pid(" + pid + ") Binder Info End");
    }

    /**
     * Acts only when both the message and the process match. The binder dump is taken before the
     * quit signal is sent, and any exception is printed and swallowed.
     */
    public static void checkBinderFailException(JavaExceptionEvent event) {
        try {
            if (isInterestedBinderFailEvent(event)
                    && isInterestedBinderFailProcess(event)) {
                int pid = event.getPid();
                dumpProcBinderInfo(event.getPid());
                android.os.Process.sendSignal(pid, SIGNAL_QUIT);
                // Blocks the calling thread for two seconds after the signal whenever an event
                // matches.
                SystemClock.sleep(2000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 2 in test or unreleased builds and 1 otherwise; the app variant below gives 3 or 1,
     * and the system variant gives 2 or 1.
     */
    public static int getMaxDumpSize() {
        return (isLibraryTest() || isUnReleased()) ?
                MAX_HPROF_COUNT : MIN_HPORF_COUNT;
    }

    public static int getAppMaxDumpSize() {
        return (isLibraryTest() || isUnReleased()) ?
                MAX_APP_HPROF_COUNT : MIN_APP_HPORF_COUNT;
    }

    public static int getSystemMaxDumpSize() {
        return (isLibraryTest() || isUnReleased()) ?
                MAX_SYSTEM_HPROF_COUNT : MIN_SYSTEM_HPORF_COUNT;
    }

    /**
     * Needs a debuggable build, the enable property and a non-empty program property. The final
     * test is a substring match, so the property "camera" selects "com.android.camera".
     */
    public static boolean isDebugHprofProc(String packageName) {
        if (!isDebugHprofEnable()) {
            return false;
        }
        String propName = SystemProperties.get(ScoutUtils.PROPERTIES_DEBUG_HPROF_PROGRAM, "");
        if (TextUtils.isEmpty(propName)) {
            return false;
        }
        return packageName.contains(propName);
    }
    public static String getHprofFilePath() {
        return SystemProperties.get(ScoutUtils.PROPERTIES_DEBUG_HPROF_FILEPATH, "");
    }
    public static boolean isDebugHprofEnable() {
        return Build.IS_DEBUGGABLE
                && SystemProperties.getBoolean(ScoutUtils.PROPERTIES_DEBUG_HPROF_ENABLE, false);
    }

    /**
     * Lists the files that end with fileSuffix and sorts them newest first. It then deletes each
     * file from the oldest down to index maxDumpSize-1, which leaves the newest maxDumpSize-1
     * files and room for one new dump. For example, a quota of 2 with 5 dumps deletes indices 4 to
     * 1 and keeps only the newest file.
     */
    public static void removeHistoricalDumps(String dumpDir, String fileSuffix, int maxDumpSize) {
        // A quota of zero or less removes nothing.
        if (maxDumpSize <= 0) return;
        File[] historicalDumps = new File(dumpDir).listFiles(file -> file.getName().endsWith(fileSuffix));
        // listFiles returns null for a missing or unreadable directory. Fewer files than the
        // quota, such as 1 file with a quota of 2, leaves everything in place.
        if (historicalDumps == null || historicalDumps.length < maxDumpSize) {
            return;
        }

        try {
            Arrays.sort(historicalDumps, (o1, o2) -> Long.compare(o2.lastModified(), o1.lastModified()));
        } catch (IllegalArgumentException e) {
            Slog.w(TAG, "Comparate file failed! " + e);
        }

        final int EXPIRE_DAYS = isLibraryTest() ? 7 : 3;
        for (int i = historicalDumps.length-1; i >= maxDumpSize - 1; i--) {
            boolean outdated = System.currentTimeMillis() - historicalDumps[i].lastModified() >= TimeUnit.DAYS.toMillis(EXPIRE_DAYS);
            if (outdated || i >= maxDumpSize - 1) {
                historicalDumps[i].delete();
            }
         }
    }

    /**
     * This overload always applies the release-mode permission update.
     */
    public static boolean ensureDumpDir(String dumpDir) {
        return ensureDumpDir(dumpDir, true);
    }

    /**
     * Creates the directory tree if needed. In release mode it sets 0755 only when isModPerms is
     * true, and a non-zero errno makes the call return false. In test or unreleased builds it sets
     * 0777 and ignores the result. Passing -1 as uid and gid leaves ownership unchanged.
     */
    public static boolean ensureDumpDir(String dumpDir, boolean isModPerms) {
        File dir = new File(dumpDir);
        if (!dir.exists() && !dir.mkdirs()) {
            Slog.w(TAG, "Failed to mkdir " + dumpDir);
            return false;
        }

        if (!ScoutUtils.isLibraryTest() && !ScoutUtils.isUnReleased()) {
            if (isModPerms) {
                int errno = FileUtils.setPermissions(dir, 0755, -1, -1);
                if (errno != 0) {
                    Slog.w(TAG, "Failed to update dir perms: path = " + dumpDir + ", errno=" + errno);
                    return false;
                }
            }
        } else {
            FileUtils.setPermissions(dir, 0777, -1, -1);
        }

        return true;
    }

    /**
     * The comparison is by exact name, so subclasses of OutOfMemoryError and a null class name do
     * not match.
     */
    public static boolean isOOMEvent(JavaExceptionEvent event) {
        String eventExceptionClass = event.getExceptionClassName();
        for (String exceptionClass : INTERESTED_CLASS) {
            if (exceptionClass.equals(eventExceptionClass)) {
                return true;
            }
        }
        return false;
    }
}
