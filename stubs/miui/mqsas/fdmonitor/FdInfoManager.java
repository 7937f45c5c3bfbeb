/*
 * Logs each open descriptor's link target when the exception message says the process ran out of
 * files.
 */
package miui.mqsas.fdmonitor;

import android.system.Os;
import android.util.Slog;

import java.io.File;

import miui.mqsas.sdk.event.JavaExceptionEvent;

/** Stand-in for the OS's descriptor dump: logs the process's open files when it ran out of them. */
public class FdInfoManager {
    private static final String TAG = "FdInfoManager";

    private FdInfoManager() {
    }

    public static void dumpIfNeeded(JavaExceptionEvent event, int category) {
        String message = event.getExceptionMessage();
        if (message == null || !message.contains("Too many open files")) {
            return;
        }
        File[] fds = new File("/proc/self/fd").listFiles();
        if (fds == null) {
            return;
        }
        for (File fd : fds) {
            try {
                Slog.w(TAG, fd.getName() + " -> " + Os.readlink(fd.getPath()));
            } catch (Exception e) {
                Slog.w(TAG, fd.getName() + " -> ?");
            }
        }
    }
}
