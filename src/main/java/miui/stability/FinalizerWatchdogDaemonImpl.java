/*
 * Detects finalizer watchdog timeouts in crash text and asks ActivityManager to write finalizer
 * traces for selected processes. checkFinalizerWatchdogException calls dumpFinalizerWatchdogTraces
 * only when three conditions hold: the enable property is set, all three marker strings appear in
 * the exception text, and the process is selected by the test flag, a property or the built-in
 * list. dumpFinalizerWatchdogTraces names the trace file from the process name, pid and time, runs
 * the dump on a separate thread, and waits at most 10 seconds for it. It catches every exception,
 * so the reporting path is not disturbed.
 */
package miui.stability;

import android.app.ActivityManager;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Slog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import miui.mqsas.scout.ScoutUtils;

public class FinalizerWatchdogDaemonImpl implements FinalizerWatchDogDaemonStub {
    private static final String FINALIZER_WATCHDOG_EXCEPTION_CLASS = "TimeoutException";
    private static final String FINALIZER_WATCHDOG_EXCEPTION_MSG = "timed out";
    private static final String FINALIZER_WATCHDOG_EXCEPTION_THREAD = "FinalizerWatchdogDaemon";
    private static final String FINALIZER_WATCHDOG_TRACE_FILE =
            "/data/miuilog/stability/scout/finalizer/";
    /**
     * Processes whose timeouts are dumped even when the property names none of them; each entry is
     * matched against both the process name and the package name.
     */
    private static final String[] mImportantProcesses =
            new String[] {
                "com.android.systemui", "com.android.camera", "com.miui.voiceassist",
            };

    public static final String TAG = "FinalizerWatchdogDaemonManager";
    public static final String PROPERTIES_DUMP_DAEMON_PROCESS =
            "persist.sys.dump_finalizer_daemon.process";

    /**
     * 如果值为 true，系统将在进程发生 finalizer watchdog daemon 异常时转储追踪。默认为 true。
     */
    public static final String PROPERTIES_DUMP_DAEMON_INFO =
            "persist.sys.dump_finalizer_daemon.enable";

    /**
     * Read once at class initialization, so a later change to the property has no effect in this
     * process.
     */
    public static final boolean DUMP_FINALIZER_WATCHDOG_EXCEPTION =
            SystemProperties.getBoolean(PROPERTIES_DUMP_DAEMON_INFO, true);

    public void checkFinalizerWatchdogException(
            int pid, String processName, String pkg, String exceptionInfo) {
        if (DUMP_FINALIZER_WATCHDOG_EXCEPTION
                && isFinalizerWatchdogException(exceptionInfo)
                && isInterestedFailProcess(processName, pkg)) {
            dumpFinalizerWatchdogTraces(pid, processName, "finalizer watchdog timeout");
        }
    }

    public void dumpFinalizerWatchdogTraces(int pid, String processName, String reason) {
        // ここで例外を抑制することで、例外がリレーされたときにプロセスに影響を与えない
        try {
            // Returns only when the pid is not positive and the name is also empty; either one
            // alone is enough to continue.
            if (pid <= 0 && TextUtils.isEmpty(processName)) {
                return;
            }

            String fileName = getFileName(pid, processName);
            if (fileName == null) {
                return;
            }

            Slog.d(TAG, "start dump finalizer trace");
            // Counted down once by the dump thread, which lets this thread wait for it with a
            // timeout.
            CountDownLatch latch = new CountDownLatch(1);
            new Thread(
                            () -> {
                                try {
                                    ActivityManager.getService()
                                            .dumpFinalizerTraces(
                                                    pid,
                                                    FINALIZER_WATCHDOG_TRACE_FILE,
                                                    fileName,
                                                    reason);
                                } catch (Exception e) {
                                    Slog.e(TAG, "dumpFinalizerTraces error.");
                                } finally {
                                    // The latch is counted down on error too, so the caller
                                    // does not wait the full 10 seconds.
                                    latch.countDown();
                                }
                            })
                    .start();
            // On timeout this only logs; the dump thread is not stopped and may finish later. An
            // interrupt during the wait is caught by the outer handler.
            if (!latch.await(10, TimeUnit.SECONDS)) {
                Slog.e(TAG, "dump time is too long.");
            }
        } catch (Exception e) {
            Slog.e(TAG, "dumpFinalizerWatchdogTraces error.");
        }
    }

    private String getFileName(int pid, String processName) {
        // Created on each call because SimpleDateFormat keeps mutable state; Locale.US fixes the
        // output whatever the device locale is.
        SimpleDateFormat DATE_TIME_FORMAT =
                new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.US);
        String dateTime = DATE_TIME_FORMAT.format(new Date());
        // Example: process com.android.camera with pid 1234 gives
        // com.android.camera-1234-<timestamp>-finalizer-trace, where the timestamp goes down to
        // milliseconds.
        return processName + "-" + pid + "-" + dateTime + "-finalizer-trace";
    }

    private boolean isFinalizerWatchdogException(String exceptionInfo) {
        if (TextUtils.isEmpty(exceptionInfo)) {
            return false;
        }
        // All three substrings must appear, and the comparison is case-sensitive; text that names
        // the daemon thread and TimeoutException but lacks "timed out" is rejected.
        if (exceptionInfo.contains(FINALIZER_WATCHDOG_EXCEPTION_THREAD)
                && exceptionInfo.contains(FINALIZER_WATCHDOG_EXCEPTION_CLASS)
                && exceptionInfo.contains(FINALIZER_WATCHDOG_EXCEPTION_MSG)) {
            return true;
        }
        return false;
    }

    private boolean isInterestedFailProcess(String processName, String packageName) {
        // The library-test check comes before the empty-name check, so in that mode even processes
        // without names qualify.
        if (ScoutUtils.isLibraryTest()) {
            return true;
        }
        // Read on every call, unlike the enable flag, so a change applies to the next exception.
        final String mPropertiesDumpDaemonProcesses =
                SystemProperties.get(PROPERTIES_DUMP_DAEMON_PROCESS);
        if (TextUtils.isEmpty(processName) || TextUtils.isEmpty(packageName)) {
            return false;
        }
        if (!TextUtils.isEmpty(mPropertiesDumpDaemonProcesses)) {
            // The property holds one value, compared whole: "any" matches every process, and any
            // other value must exactly equal the process name or the package name.
            if (mPropertiesDumpDaemonProcesses.equals("any")
                    || mPropertiesDumpDaemonProcesses.equals(processName)
                    || mPropertiesDumpDaemonProcesses.equals(packageName)) {
                return true;
            }
        }
        for (String process : mImportantProcesses) {
            if (process.equals(processName) || process.equals(packageName)) {
                return true;
            }
        }
        return false;
    }
}
