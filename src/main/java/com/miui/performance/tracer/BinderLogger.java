/*
 * Dumps the kernel's binder debug files when the main looper dispatches message what 134 to
 * ActivityThread's H handler. watchCrash registers a MainLooperPrinter listener that calls log.
 * log picks the binderfs or debugfs binder directory, writes lines to the system log, and copies
 * each file into a folder under perfDir named for the package and pid. The stats, state and
 * transactions files are filtered to this process's section, while the two transaction logs are
 * written out in full.
 */
package com.miui.performance.tracer;

import android.content.Context;
import android.util.Log;
import android.util.Slog;

import com.miui.performance.tools.MainLooperPrinter;
import com.miui.performance.tools.MessageTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;

public class BinderLogger {
    private static final String TAG = "BinderLogger";

    private static final File BINDER_LOGS = new File("/dev/binderfs/binder_logs/");
    private static final File DEBUG_BINDER_LOGS = new File("/sys/kernel/debug/binder/");

    public static void watchCrash(Context context, File perfDir) {
        MainLooperPrinter.INSTANCE.addListener(new MainLooperPrinter.DispatchListener() {
            @Override
            public void dispatchStart(String log) {
                // Only the start of a dispatch is checked, and each matching message runs a full
                // dump inside that dispatch.
                if (MessageTools.Companion.matchHandler(log, "android.app.ActivityThread$H") &&
                    MessageTools.Companion.matchWhat(log, "134")) {
                    BinderLogger.log(context, perfDir);
                }
            }

            @Override
            public void dispatchEnd(String log) {

            }
        });
    }

    public static void log(Context context, File perfDir) {
        String packageName = context.getPackageName();
        String pid = String.valueOf(android.os.Process.myPid());
        Log.d(TAG, "packageName=" + packageName + " pid=" + pid);

        File logDir = null;
        // binderfs is tried first and debugfs only as a fallback; if neither exists, nothing is
        // logged or copied.
        if (BINDER_LOGS.exists()) {
            logDir = BINDER_LOGS;
        } else if (DEBUG_BINDER_LOGS.exists()) {
            logDir = DEBUG_BINDER_LOGS;
        }
        if (logDir != null) {
            File outDir = new File(perfDir, "crash_" + packageName + "_" + pid);
            // mkdirs returns false when the folder already exists or cannot be made; only this log
            // line depends on it, and the copies below run either way.
            if (outDir.mkdirs()) {
                Log.d(TAG, "logDir=" + logDir.getAbsolutePath() + " outDir=" + outDir.getAbsolutePath());
            }

            logFile(logDir, "stats", outDir, pid);
            logFile(logDir, "state", outDir, pid);
            logFile(logDir, "transactions", outDir, pid);
            logTransaction(logDir, "transaction_log", outDir);
            logTransaction(logDir, "failed_transaction_log", outDir);
        }
    }

    private static void logFile(File logDir, String name, File outDir, String pid) {
        File stats = new File(logDir, name);
        if (stats.exists()) {
            Slog.d(TAG, "--" + name + "--");
            try (BufferedReader bufferedReader = new BufferedReader(new FileReader(stats))) {
                String line;
                boolean logging = false;
                while ((line = bufferedReader.readLine()) != null) {
                    // A line starting with "proc" opens one process's section. The check includes
                    // the leading space, so with pid 1234 "proc 1234" matches but "proc 51234"
                    // does not. Lines before the first such header are never logged.
                    if (line.startsWith("proc")) {
                        boolean matchingProcess = line.endsWith(" " + pid);

                        if (logging && !matchingProcess) {
                            // Reading stops at the first header after the matching section, so a
                            // later section with the same pid would not be logged.
                            break;
                        }
                        logging = matchingProcess;
                    }
                    if (logging) {
                        Slog.d(TAG, line);
                    }
                }
            } catch (IOException e) {
                Log.e(TAG, "logFile", e);
            }
            // The whole file is copied unfiltered, even if reading it above failed.
            copy2dir(stats, outDir);
        }
    }

    private static void logTransaction(File logDir, String name, File outDir) {
        File transactionFile = new File(logDir, name);
        if (transactionFile.exists()) {
            Slog.d(TAG, "--" + name + "--");
            try (BufferedReader bufferedReader = new BufferedReader(new FileReader(transactionFile))) {
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    Slog.d(TAG, line);
                }
            } catch (IOException e) {
                Log.e(TAG, "logTransaction", e);
            }
            copy2dir(transactionFile, outDir);
        }
    }

    private static void copy2dir(File file, File dir) {
        File dst = new File(dir, file.getName());
        try {
            // Without copy options Files.copy throws if the target already exists, so a file
            // already in outDir stays as it is and the error is logged.
            Files.copy(file.toPath(), dst.toPath());
        } catch (IOException e) {
            Log.e(TAG, "copy2dir", e);
        }
    }
}
