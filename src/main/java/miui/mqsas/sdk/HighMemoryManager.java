/*
 * Watches the Java heap of system apps and, once usage is high often enough, reports it and may
 * write a heap dump. init registers a runnable with a GC-driven watcher. The GcWatcher is held
 * only weakly, so after a collection clears it, its finalizer runs every registered runnable and
 * then creates a new GcWatcher. The runnable checks the heap at most once every ten seconds and
 * counts over-threshold results. When the count passes the configured limit, dumpHprof moves to a
 * background thread. The counter and the dump flag are static and never reset, so each process
 * attempts at most one dump.
 */
package miui.mqsas.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.FileUtils;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;

import miui.mqsas.scout.ScoutUtils;
import miui.os.Build;

/**
 * @hide
 */
public class HighMemoryManager {

    private HighMemoryManager() {
    }

    private static final long ONE_SECOND_MILLIS = 1000;

    private static final String HPROF_DIR = "/data/miuilog/stability/hprof/";
    private static final String HPROF_SUFFIX = ".hprof";

    // System property
    public static final String HIGH_MEM_ENABLE = "persist.sys.stability.highmem.enable";

    private static final boolean HIGH_MEM_ENABLE_DEFAULT = true;
    private static final String HIGH_MEM_THRESHOLD = "persist.sys.stability.highmem.threshold";

    private static final int HIGH_MEM_THRESHOLD_DEFAULT = 80;

    private static final String HIGH_MEM_TIMES = "persist.sys.stability.highmem.times";

    private static final int HIGH_MEM_TIMES_DEFAULT = 2;

    /**
     * These fields are shared by every watcher run and are not locked; the watchers write them
     * from inside finalize.
     */
    private static long lastCheckHeapUptimeMillis = 0;
    private static int sHighMemoryTimes = 0;
    private static boolean sDumpHprof = false;

    public static void init(Context context) {
        final android.content.pm.ApplicationInfo info = context.getApplicationInfo();
        // Only apps with the system flag are watched, and international builds or a disabled
        // property skip registration.
        final boolean isSystem = ((info.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) != 0);
        if (isSystem) {
            if (Build.IS_INTERNATIONAL_BUILD) {
                return;
            }
            if (!SystemProperties.getBoolean(HIGH_MEM_ENABLE, HIGH_MEM_ENABLE_DEFAULT)) {
                return;
            }
            // Read once here and captured by the lambda, so later property changes do not affect
            // this process.
            final int times = SystemProperties.getInt(HIGH_MEM_TIMES, HIGH_MEM_TIMES_DEFAULT);
            final int percentage = SystemProperties.getInt(HIGH_MEM_THRESHOLD, HIGH_MEM_THRESHOLD_DEFAULT);
            final String packageName = context.getPackageName();
            final String processName = info.processName;
            final long versionCode = getVersionCode(info);
            addGcWatcher(() -> {
                if (sDumpHprof) {
                    return;
                }
                String summary = checkJavaHeap(percentage);
                if (!summary.isEmpty()) {
                    sHighMemoryTimes++;
                    // With the default limit of 2, the dump starts on the third over-threshold
                    // check. Readings below the threshold never lower the count.
                    if (sHighMemoryTimes > times) {
                        dumpHprof(packageName, processName, versionCode, summary);
                    }
                }
            });
            Log.i("HighMemoryManager", "Start in proc: " + processName);
        }
    }

    private static boolean directoryWritableAfterMkdirs(File dir) {
        return (dir.exists() || dir.mkdirs())
                && dir.canWrite();
    }

    /**
     * Reads longVersionCode through reflection. Any failure gives -1, which then appears in the
     * dump file name.
     */
    private static long getVersionCode(ApplicationInfo applicationInfo) {
        try {
            return ApplicationInfo.class.getDeclaredField("longVersionCode").getLong(applicationInfo);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Returns an empty string when throttled and also when usage is below the threshold. For
     * example, max 512 MiB with percentage 80 gives 536870912/100*80 = 429496720 bytes, about 409
     * MiB. A reading of 420 MiB used then yields "Java Memory used=420M max=512M".
     */
    private static String checkJavaHeap(final int percentage) {
        long now = SystemClock.uptimeMillis();
        if (now - lastCheckHeapUptimeMillis < 10 * ONE_SECOND_MILLIS) {
            return "";
        }
        // The timestamp is updated before measuring, so a below-threshold check also starts a new
        // ten-second window.
        lastCheckHeapUptimeMillis = now;

        String ss = "";
        long max = Runtime.getRuntime().maxMemory();
        long total = Runtime.getRuntime().totalMemory();
        long free = Runtime.getRuntime().freeMemory();
        long used = total - free;
        Log.d("HighMemoryManager", "Java mem used: " + used + ", max: " + max);
        if (used > max / 100 * percentage) {
            ss = "Java Memory used=" + used / 1024 / 1024 + "M max=" + max / 1024 / 1024 + "M";
        }
        return ss;
    }

    /**
     * Package "com.foo", process "com.foo:remote" and version 12 give "com.foo_remote_12.hprof";
     * the main process gives "com.foo_12.hprof".
     */
    private static String getHprofFileName(String packageName, String processName, long versionCode) {
        if (TextUtils.isEmpty(processName) || processName.equals(packageName)) {
            return packageName + "_" + versionCode + HPROF_SUFFIX;
        } else {
            String process = processName.replace(':', '_');
            return process + "_" + versionCode + HPROF_SUFFIX;
        }
    }

    private static void dumpHprof(final String packageName, final String processName, final long versionCode, final String summary) {
        if (sDumpHprof) {
            return;
        }
        // Set before the thread starts, so every later call returns at once even if the report or
        // the dump fails.
        sDumpHprof = true;
        Thread t = new Thread(() -> {
            try { 
                // This report blocks but runs on the new thread rather than the finalizer thread,
                // and the heap is dumped only when it returns true.
                boolean dumpHprof = MQSEventManagerDelegate.getInstance().reportHighMemoryEvent(packageName, processName, 
                    versionCode, summary);
                Log.d("HighMemoryManager", "High mem detected. dumpHprof: " + dumpHprof);
                if (dumpHprof) {
                    File mHprofDir = new File(HPROF_DIR);
                    if(directoryWritableAfterMkdirs(mHprofDir)) {
                        File f = new File(
                                HPROF_DIR,
                                getHprofFileName(packageName, processName, versionCode));
		        // dumpHprofData is reached through reflection, and its third argument is true
		        // except in library test mode.
		        Class<?> VMDebug = Class.forName("dalvik.system.VMDebug");
                        Method dumpHprofData = VMDebug.getDeclaredMethod("dumpHprofData", String.class, boolean.class, boolean.class);
                        dumpHprofData.invoke(null, f.getAbsolutePath(), true, !ScoutUtils.isLibraryTest());
			// Makes the finished dump readable by other users.
			FileUtils.setPermissions(f, 0644, -1, -1);
                    }
                }
            } catch (Exception e) {
                Log.e("HighMemoryManager", "dumpHprof", e);
            }
        });
        t.start();
    }

    /*
     * WeakReference/finalize() are used similarly as IdlerHandler but on bg
     * thread
     */
    static WeakReference<GcWatcher> sGcWatcher = new WeakReference<GcWatcher>(new GcWatcher());
    /**
     * Registered watchers, guarded by the list's own monitor; sTmpWatchers is a snapshot array
     * reused across runs.
     */
    static final ArrayList<Runnable> sGcWatchers = new ArrayList<>();
    static Runnable[] sTmpWatchers = new Runnable[1];

    public static void addGcWatcher(Runnable watcher) {
        synchronized (sGcWatchers) {
            sGcWatchers.add(watcher);
        }
    }

    static final class GcWatcher {
        @SuppressWarnings({"EmptyMethod", "FinalizeDeclaration"})
        @Override
        protected void finalize() throws Throwable {
            synchronized (sGcWatchers) {
                // toArray reuses the array when it is large enough and writes null after the last
                // element when there is spare room, which is why the loop checks for null. Taking
                // a copy lets the watchers run without holding the lock.
                sTmpWatchers = sGcWatchers.toArray(sTmpWatchers);
            }
            for (int i = 0; i < sTmpWatchers.length; i++) {
                if (sTmpWatchers[i] != null) {
                    sTmpWatchers[i].run();
                }
            }
            // Replaces the finalized instance so that the next collection triggers the watchers
            // again.
            sGcWatcher = new WeakReference<GcWatcher>(new GcWatcher());
        }
    }
}
