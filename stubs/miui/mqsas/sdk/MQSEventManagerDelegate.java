package miui.mqsas.sdk;

import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import miui.mqsas.sdk.event.AppLaunchEvent;
import miui.mqsas.sdk.event.AppScoutEvent;
import miui.mqsas.sdk.event.GeneralExceptionEvent;
import miui.mqsas.sdk.event.JavaExceptionEvent;

/**
 * Stand-in for the OS's quality-report service client: no report service is reachable here, so
 * every event is dropped and no dump is asked for.
 */
public final class MQSEventManagerDelegate {
    private static final String TAG = "MQSEventManagerDelegate";
    private static final long REPORT_TIMEOUT_MS = 3000;
    private static final MQSEventManagerDelegate sInstance = new MQSEventManagerDelegate();

    private MQSEventManagerDelegate() {
    }

    public static MQSEventManagerDelegate getInstance() {
        return sInstance;
    }

    /** Runs the task on its own thread and waits for it at most a few seconds. */
    public static void runtimeWithTimeout(Runnable task) {
        Thread thread = new Thread(task, TAG);
        thread.start();
        try {
            thread.join(REPORT_TIMEOUT_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Registers the process's scout thread with the report service: there is none, so false. */
    public boolean registerApplicationScoutThread(IBinder scoutThread, int pid) {
        Log.d(TAG, "no report service: scout thread of pid " + pid + " not registered");
        return false;
    }

    /** Whether the service wants launch events from this process; with no service it doesn't. */
    public boolean getReportAppLaunch(String processName, int flags) {
        return false;
    }

    public void reportAnrIssue(Bundle issue) {
        Log.d(TAG, "no report service: ANR issue dropped");
    }

    public void reportAppLaunchEvent(AppLaunchEvent event) {
        Log.d(TAG, "no report service: launch event dropped");
    }

    public void reportAppScoutEvent(AppScoutEvent event) {
        Log.d(TAG, "no report service: scout event dropped");
    }

    public void reportGeneralException(GeneralExceptionEvent event) {
        Log.d(TAG, "no report service: exception event dropped");
    }

    /** Whether the service asks for a heap dump; with no service it doesn't. */
    public boolean reportHighMemoryEvent(String packageName, String processName, long versionCode, String summary) {
        Log.d(TAG, "no report service: high memory event dropped");
        return false;
    }

    public void reportJavaExceptionEvent(JavaExceptionEvent event) {
        Log.d(TAG, "no report service: java exception event dropped");
    }

    public void reportResourcePreleakEvent(int type, int pid, String processName, String packageName,
            long versionCode, String summary, Bundle extras) {
        Log.d(TAG, "no report service: pre-leak event " + type + " dropped");
    }

    /** The dump the service asks for after an exception; 0 is none. */
    public int checkDumpForJavaException(JavaExceptionEvent event) {
        return 0;
    }
}
