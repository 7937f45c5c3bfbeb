/*
 * Wraps a native library with static methods that read a file-descriptor count, set a storage
 * location, and start or stop monitoring. The library is loaded once when the class initializes.
 * dumpHprof writes a timestamped heap dump into an AppHeap folder under the given path. Before
 * writing, it deletes older dumps with the same prefix so that at most two remain afterwards.
 */
package android.app;

import android.os.Debug;
import android.util.Slog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TreeSet;

public class MonitorTrack {
    private static final int MAX_HEAP_DUMPS = 2;
    private static final String TAG = "fdmonitor";

    static {
        // Load failures are only printed, so class initialization still completes; a later native
        // call would then throw UnsatisfiedLinkError.
        try {
            System.loadLibrary("monitortrack");
        } catch (SecurityException | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    private static native int native_getFdNumber();

    private static native void native_setStorageLocation(String location);

    private static native void native_startMonitor();

    private static native void native_stopMonitor(boolean fatal);

    public static void dumpHprof(String path) {
        if (path == null) {
            Slog.i(TAG, "path is null, return");
            return;
        }
        File HEAP_DUMP_PATH = new File(path + "/AppHeap");
        if (!HEAP_DUMP_PATH.exists()) {
            HEAP_DUMP_PATH.mkdir();
        }
        // The mkdir result is not checked; checking existence again catches a failed create. mkdir
        // makes only the last folder, so the given path must already exist.
        if (!HEAP_DUMP_PATH.exists()) {
            return;
        }
        // TreeSet orders Files by path. The names share a prefix and a zero-padded timestamp, so
        // the newest dump sorts last.
        TreeSet<File> tombstones = new TreeSet<>();
        File[] files = HEAP_DUMP_PATH.listFiles();
        for (File f : files) {
            if (f.isFile() && f.getName().startsWith("app-fdtrack-")) {
                tombstones.add(f);
            }
        }
        // Keep only the newest dump, delete the older ones
        if (tombstones.size() >= 2) {
            // Takes only the newest dump out of the set, so the loop below deletes all the rest.
            // With three dumps, one stays on disk and the new dump makes two.
            for (int i = 0; i < 1; i++) {
                tombstones.pollLast();
            }
            for (File stale : tombstones) {
                if (!stale.delete()) {
                    Slog.w(TAG, "failed to clean up hprof " + stale);
                }
            }
        }
        try {
            // The timestamp has one-second precision, so two dumps in the same second get the same
            // file name.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            String timeString = formatter.format(new Date());
            String filename = HEAP_DUMP_PATH + "/app-fdtrack-" + timeString + ".hprof";
            Debug.dumpHprofData(filename);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void forceGC() {
        // Runs finalizers queued by the collection so that their cleanup happens before control
        // returns.
        System.gc();
        System.runFinalization();
    }

    public static int getFdNumber() {
        return native_getFdNumber();
    }

    public static void startMonitor() {
        native_startMonitor();
    }

    public static void setStorageLocation(String mBaseFilePath) {
        native_setStorageLocation(mBaseFilePath);
    }

    /**
     * The flag is passed to the native stop call as its fatal argument.
     */
    public static void stopMonitor(boolean dump) {
        native_stopMonitor(dump);
    }
}
