package com.miui.home.library;

import android.content.Context;
import android.util.Log;

import com.miui.home.launcher.common.BackgroundThread;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes launcher log lines to a file in the app's storage as well as to logcat, so they survive
 * for bug reports.
 */
public class MiuiHomeLog284Helper {
    private static final String FILE_NAME = "launcher_log.txt";
    private static final long MAX_FILE_SIZE = 1024 * 1024;

    /** Logs at debug level and appends to the file in the background. */
    public static void asyncFileLoggerLevelDebug(Context context, String tag, String msg) {
        Log.d(tag, msg);
        final Context appContext = context.getApplicationContext();
        BackgroundThread.post(() -> append(appContext, "D", tag, msg, null));
    }

    /** Logs a fatal problem with the app version and appends it to the file at once. */
    public static void fileLoggerLevelFatal(Context context, String versionName, String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
        append(context.getApplicationContext(), "F", tag, "[" + versionName + "] " + msg, throwable);
    }

    private static synchronized void append(Context context, String level, String tag, String msg, Throwable throwable) {
        File file = new File(context.getFilesDir(), FILE_NAME);
        boolean append = !file.exists() || file.length() < MAX_FILE_SIZE;
        String time = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try (PrintWriter writer = new PrintWriter(new FileWriter(file, append))) {
            writer.println(time + " " + level + "/" + tag + ": " + msg);
            if (throwable != null) {
                throwable.printStackTrace(writer);
            }
        } catch (IOException e) {
            Log.w("MiuiHomeLog284Helper", "write failed", e);
        }
    }
}
