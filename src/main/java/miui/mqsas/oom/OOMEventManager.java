/*
 * Decides, for each Java exception event, whether to write a heap dump and where to put it. The
 * entry method first makes sure the dump directory exists and lets the debug-dump path go first.
 * Otherwise it asks a handler chain for a category bitmask, passes that bitmask to the fd dump,
 * and writes a full or cropped hprof when bit 4 or bit 8 is set. Before each dump, old dumps are
 * pruned, and a successful dump is recorded back on the event. dumpHprof is synchronized, so
 * concurrent callers write their dumps one at a time.
 */
package miui.mqsas.oom;

import android.os.Binder;
import android.os.BinderStub;
import android.os.Debug;
import android.os.FileUtils;
import android.os.IBinder;
import android.os.ServiceManager;
import android.text.TextUtils;
import android.util.Slog;

import java.io.FileDescriptor;

import miui.mqsas.fdmonitor.FdInfoManager;
import miui.mqsas.oom.eventhandler.InterestedEventHandler;
import miui.mqsas.oom.eventhandler.MQSHandler;
import miui.mqsas.oom.eventhandler.OOMHandler;
import miui.mqsas.scout.ScoutUtils;
import miui.mqsas.sdk.MiuiHprofCrop;
import miui.mqsas.sdk.event.JavaExceptionEvent;

public class OOMEventManager {

    public static final String FILE_HPROF_SUFFIX = ".hprof";
    private static final String SYSTEM_HPROF_DIR = "/data/miuilog/stability/memleak/heapdump/";
    private static final String APP_HPROF_DIR = "/data/miuilog/stability/hprof/";
    public static final String FILE_SYSTEM_SERVER_PREFIX = "system_server_";
    private static final String TAG = "OOMEventManagerFK";

    public static void checkEventAndDumpIfNeeded(JavaExceptionEvent javaException) {
        if (javaException.isSystem()) {
            // If the target directory cannot be ensured, the method returns before any dump,
            // including the fd dump.
            if (!ScoutUtils.ensureDumpDir(SYSTEM_HPROF_DIR)) {
                return;
            }
        } else if (!ScoutUtils.ensureDumpDir(APP_HPROF_DIR, false)) {
            return;
        }

        // When the debug dump succeeds, the method returns here and skips the category lookup, the
        // fd dump and the binder-proxy dump.
        if (dumpDebugHprof(javaException)) {
            return;
        }

        int category = getDumpCategory(javaException);
        Slog.d(TAG, "checkEventAndDumpForJE: " + category);

        FdInfoManager.dumpIfNeeded(javaException, category); // fd dump
        if (isNeedDumpHprof(category)) {
            removeHistoricalDumps(javaException, FILE_HPROF_SUFFIX);
            String hprofName = generateOutputFileName(javaException, FILE_HPROF_SUFFIX);
            boolean ret = dumpHprof(hprofName, category);
            if (ret) {
                // Bit 4 is ORed into the event's existing value after either kind of dump
                // succeeds. For example, an existing 0 becomes 4 and an existing 8 becomes 12.
                javaException.setJeCategroy(javaException.getJeCategroy() | 4); // full hprof
            }
        }
        //dump binder proxy details
        if (BinderStub.ENABLED){
            // The binder-proxy dump runs only when the message contains this exact phrase. It runs
            // only if the activity service is a local Binder object in this process, and it writes
            // to the standard output descriptor.
            if (!TextUtils.isEmpty(javaException.getExceptionMessage()) &&
                    javaException.getExceptionMessage().contains("Binder ProxyMap has too many entries:")) {
                IBinder am = ServiceManager.getService("activity");
                if (am instanceof Binder) {
                    ((Binder) am).dump(FileDescriptor.out, new String[]{"binder-proxies", "--dump-details-to-file"});
                }
            }
        }
    }
    /**
     * Builds the handler chain per call: OOM and interested-event handlers in library-test mode,
     * the MQS handler otherwise. The chain's int result is the dump category bitmask.
     */
    public static int getDumpCategory(JavaExceptionEvent javaException) {
        ExceptionHandlerChain chain = new ExceptionHandlerChain();
        if(ScoutUtils.isLibraryTest()){
            chain.addHandler(new OOMHandler());
            chain.addHandler(new InterestedEventHandler());
        }else{
            chain.addHandler(new MQSHandler());
        }
        return chain.handle(javaException);
    }

    /**
     * Either flag is enough. For example, 12 or 8 gives true, and 2 gives false.
     */
    public static boolean isNeedDumpHprof(int category) {
        return (category & 4) == 4 ||
               (category & 8) == 8;
    }

    public static String generateOutputFileName(JavaExceptionEvent javaException, String suffix) {
        String hprofDir;
        String outPutFileName;
        // In library-test mode, system_server names carry the pid and timestamp, so each dump gets
        // its own file. The other branches use only the package name, so a later dump for the same
        // package reuses the same path.
        if (javaException.isSystem()) {
            if (ScoutUtils.isLibraryTest()) {
                hprofDir = SYSTEM_HPROF_DIR;
                outPutFileName = hprofDir + FILE_SYSTEM_SERVER_PREFIX
                        + javaException.getPid() + "_" + javaException.getTimeStamp() + suffix;
            } else {
                outPutFileName = SYSTEM_HPROF_DIR + "/" + javaException.getPackageName() + suffix;
            }
        } else {
            outPutFileName = APP_HPROF_DIR + "/" + javaException.getPackageName() + suffix;
        }
        return outPutFileName;
    }

    public static synchronized boolean dumpHprof(String hprofName, int category) {
        try {
            Slog.d(TAG, "dumpHprof started:" + hprofName);
            // 4: full hprof, 8: cropped hprof
            if ((category & 4) == 4) {
                Debug.dumpHprofData(hprofName);
            } else if ((category & 8) == 8) {
                MiuiHprofCrop.dumpHprofData(hprofName, true);
            }else{
                Slog.d(TAG, "dumpHprof invalid dump category", new Throwable());
                return false;
            }
            // Permissions are applied only after a dump call returns without throwing. Any
            // exception, from the dump or from the chmod, is logged and yields false.
            FileUtils.setPermissions(hprofName,
                    FileUtils.S_IRUSR | FileUtils.S_IWUSR | FileUtils.S_IRGRP | FileUtils.S_IWGRP |
                            FileUtils.S_IROTH, -1, -1); // 0664
            Slog.d(TAG, "dumpHprof success : " + hprofName);
            return true;
        } catch (Exception e) {
            Slog.d(TAG, "dumpHprof failed: " + hprofName, e);
        }
        return false;
    }

    /**
     * Prunes the directory that the next dump will use, with separate size limits for system and
     * app events taken from ScoutUtils.
     */
    public static void removeHistoricalDumps(JavaExceptionEvent javaException, String suffix) {
        String hprofDir;
        int size;
        if (javaException.isSystem()) {
            hprofDir = SYSTEM_HPROF_DIR;
            size = ScoutUtils.getSystemMaxDumpSize();
            ScoutUtils.removeHistoricalDumps(hprofDir, suffix, size);
        } else {
            hprofDir = APP_HPROF_DIR;
            size = ScoutUtils.getAppMaxDumpSize();
            ScoutUtils.removeHistoricalDumps(hprofDir, suffix, size);
        }
    }

    /**
     * Prunes only the system directory, using the general limit rather than the system- or
     * app-specific one.
     */
    public static void removeHistoricalDumps(String suffix) {
        String hprofDir = SYSTEM_HPROF_DIR;
        int size = ScoutUtils.getMaxDumpSize();
        ScoutUtils.removeHistoricalDumps(hprofDir, suffix, size);
    }

    public static boolean dumpDebugHprof(JavaExceptionEvent javaException) {
        // Runs only for OOM events when debug hprof is enabled and the package is one of the
        // configured debug processes.
        if (ScoutUtils.isOOMEvent(javaException)
                && ScoutUtils.isDebugHprofEnable()
                && ScoutUtils.isDebugHprofProc(javaException.getPackageName())) {
            String hprofDebugfPath = ScoutUtils.getHprofFilePath();
            try {
                // An empty debug path falls back to the normal pruning; a custom path keeps at
                // most 2 dumps under this call.
                if (hprofDebugfPath.isEmpty()) {
                    removeHistoricalDumps(javaException, FILE_HPROF_SUFFIX);
                } else {
                    ScoutUtils.removeHistoricalDumps(hprofDebugfPath, FILE_HPROF_SUFFIX, 2);
                }

                String hprofName = null;
                // System events always write to the system directory with a pid and timestamp,
                // even when a custom debug path is set.
                if (javaException.isSystem()) {
                    hprofName = SYSTEM_HPROF_DIR + FILE_SYSTEM_SERVER_PREFIX
                            + javaException.getPid() + "_" + javaException.getTimeStamp() + FILE_HPROF_SUFFIX;
                } else {
                    if (!hprofDebugfPath.isEmpty()) {
                        hprofName = hprofDebugfPath + "/" + javaException.getPackageName() + FILE_HPROF_SUFFIX;
                    } else {
                        hprofName = APP_HPROF_DIR + "/" + javaException.getPackageName() + FILE_HPROF_SUFFIX;
                    }
                }
                // Category 4 forces a full heap dump, and its result decides whether the caller
                // returns early.
                return dumpHprof(hprofName, 4);
            } catch (Exception e) {
                Slog.d(TAG, "dumpDebugHprof failed: " + hprofDebugfPath, e);
            }
        }
        return false;
    }
}
