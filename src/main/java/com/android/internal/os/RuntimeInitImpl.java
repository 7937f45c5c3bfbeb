/*
 * Supplies device-specific runtime hooks: the default HTTP user agent, and a reporter for uncaught
 * Java exceptions. onJE works out process and package names, fills a JavaExceptionEvent, and
 * passes it through several stability checks. It then reports the event; for system_server it also
 * handles leaked surface layers, records a reboot reason and reports with a timeout.
 * getOomAdjOfPid and readCmdline read a process's /proc entries for onJE.
 */
package com.android.internal.os;

import android.app.ActivityThread;
import android.app.ApplicationErrorReport;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.util.Slog;
import android.view.Surface;
import android.view.SurfaceControl;
import android.view.SurfaceControlImpl;
import android.view.SurfaceControlStub;

import java.io.BufferedReader;
import java.io.FileReader;

import miui.mqsas.oom.OOMEventManager;
import miui.mqsas.scout.ScoutUtils;
import miui.mqsas.sdk.ApplicationInfoStorage;
import miui.mqsas.sdk.MQSEventManagerDelegate;
import miui.mqsas.sdk.event.JavaExceptionEvent;
import miui.stability.FinalizerWatchDogDaemonStub;

public class RuntimeInitImpl extends RuntimeInitStub {
    private static final String TAG = "RuntimeInitImpl";
    private static final String OOR_LEAKED_LAYERS = "OOR leaked layers in";
    /**
     * oom_score_adj at or above this value marks the crashing process as background in the event.
     */
    private static final int HEAVY_WEIGHT_APP_ADJ = 400;

    @Override
    public String getDefaultUserAgent() {
        // Result has the form "Dalvik/<vm version> (Linux; U; Android <release>; <model>
        // <tag>/<incremental>)". The model part is added only on release builds, and the
        // incremental part only when it is non-empty.
        StringBuilder result = new StringBuilder(64);
        result.append("Dalvik/");
        result.append(System.getProperty("java.vm.version")); // such as 1.1.0
        result.append(" (Linux; U; Android ");

        String version = Build.VERSION.RELEASE; // "1.0" or "3.4b5"
        // An empty release string is replaced by "1.0" so the version slot is never blank.
        result.append(version.length() > 0 ? version : "1.0");

        // add the model for the release build/ MIUI release build
        if ("REL".equals(Build.VERSION.CODENAME)) {
            String model = Build.MODEL;
            if (model.length() > 0) {
                result.append("; ");
                result.append(model);
            }
        }
        String inc_ver = Build.VERSION.INCREMENTAL; // MIUI incremental version
        if (inc_ver.length() > 0) {
            result.append(" MIUI/");
            result.append(inc_ver);
        }
        result.append(")");
        return result.toString();
    }

    @Override
    public void onJE(int pid, int uid, String thread, Throwable e, boolean appIsNull) {
        String prefix = "FATAL EXCEPTION: ";
        String pknName = null;
        String processName = null;
        boolean isSystem = false;
        // When no application object exists and the uid is the system uid, names come from
        // /proc/<pid>/cmdline. Only the exact name "system_server" switches to the system prefix
        // and sets isSystem.
        if (appIsNull && Process.SYSTEM_UID == uid) {
            processName = readCmdline(pid);
            pknName = processName;
            if ("system_server".equals(processName)) {
                prefix = "*** FATAL EXCEPTION IN SYSTEM PROCESS: ";
                isSystem = true;
            }
        } else {
            // Otherwise the names come from the current ActivityThread.
            processName = ActivityThread.currentProcessName();
            pknName = ActivityThread.currentPackageName();
        }
        // CrashInfo supplies the stack trace, exception class and message that are copied onto the
        // event below.
        final ApplicationErrorReport.CrashInfo crashInfo = new ApplicationErrorReport.CrashInfo(e);
        JavaExceptionEvent event = new JavaExceptionEvent();
        event.setPid(pid);
        event.setUid(uid);
        event.setProcessName(processName);
        event.setPackageName(pknName);
        event.setTimeStamp(System.currentTimeMillis());
        event.setThreadName(thread);
        event.setPrefix(prefix);
        event.setSystem(isSystem);
        event.setStackTrace(crashInfo.stackTrace);
        event.setExceptionClassName(crashInfo.exceptionClassName);
        event.setExceptionMessage(crashInfo.exceptionMessage);
        String zygotePid = SystemProperties.get("persist.sys.zygote.start_pid");
        event.setZygotePid(zygotePid);
        // App lifetime is uptime now minus the process start uptime; for example 90000 - 30000 =
        // 60000 ms.
        event.setAppLifetime(SystemClock.uptimeMillis() - Process.getStartUptimeMillis());
        event.setSystemApp(ApplicationInfoStorage.getInstance().getIsSystem());
        // getOomAdjOfPid returns 0 when /proc cannot be read, and 0 < 400, so an unreadable value
        // is reported as foreground.
        event.setBackground(getOomAdjOfPid(pid) >= HEAVY_WEIGHT_APP_ADJ);
        if (isSystem)
            Slog.i(TAG, "ready to reportJavaExceptionEvent!");

        // These checks run on every crash, before any system-only handling and before reporting.
        OOMEventManager.checkEventAndDumpIfNeeded(event);
        ScoutUtils.checkBinderFailException(event);
        String exceptionInfo = thread + crashInfo.exceptionClassName + crashInfo.exceptionMessage;
        FinalizerWatchDogDaemonStub.getInstance().checkFinalizerWatchdogException(pid, processName, pknName, exceptionInfo);
        if (isSystem) {
            SurfaceControlImpl scImpl = (SurfaceControlImpl) SurfaceControlStub.getInstance();
            // For an out-of-resources surface exception, the leaked layer list becomes the event
            // summary, for example "OOR leaked layers in--<layers>". The dump finish step runs for
            // every system_server crash, OOR or not.
            boolean report_oor = e instanceof Surface.OutOfResourcesException;
            if (report_oor) {
                String leakedInfo = SurfaceControl.getLeakedLayers();
                scImpl.reportOORException(true);
                if (leakedInfo != null) {
                    String summary = OOR_LEAKED_LAYERS + "--" + leakedInfo;
                    Slog.w(TAG, "Leaked layers summary =" + summary);
                    event.setSummary(summary);
                }
            }
            scImpl.ensureDumpFinished();
        }

        if (isSystem) {
            event.setEnsureReport(true);
            // Passes the event's own timestamp, so the recorded reboot reason matches the report.
            setRuntimeBootReason(event.getTimeStamp());
        }

        // system_server reports go through runtimeWithTimeout unless a library test is running.
        // Every other case reports directly on the calling thread.
        if (!ScoutUtils.isLibraryTest() && isSystem) {
            MQSEventManagerDelegate.runtimeWithTimeout(() -> {
                MQSEventManagerDelegate.getInstance().reportJavaExceptionEvent(event);
            });
        } else {
            MQSEventManagerDelegate.getInstance().reportJavaExceptionEvent(event);
        }
    }

    public int getOomAdjOfPid(int Pid) {
        int adj = 0;
        // try-with-resources closes the reader. A missing file, empty read or non-numeric line
        // leaves adj at 0 and is logged.
        try (BufferedReader adjReader = new BufferedReader(new FileReader("/proc/" + String.valueOf(Pid) + "/oom_score_adj"))) {
            adj = Integer.parseInt(adjReader.readLine());
        } catch (Exception e) {
            Slog.w(TAG, "get adj Error:", e);
        }
        return adj;
    }

    public String readCmdline(int pid) {
        String[] mCmdline = new String[1];
        // Returns "unknown" when the cmdline file cannot be read, so the caller's name comparison
        // simply fails.
        if (!Process.readProcFile("/proc/" + pid + "/cmdline", new int[]{Process.PROC_OUT_STRING}, mCmdline, null, null)) {
            return "unknown";
        }
        return mCmdline[0];
    }

    private static void setRuntimeBootReason(long timeStamp) {
        String lastRebootReason = SystemProperties.get("sys.runtime.reboot.reason.last", "");
        // Writes only when the last reason is empty or does not end with "#unhandled", so an
        // earlier unhandled crash reason is never overwritten. For timestamp 12345 the value is
        // "je#system_server#12345#unhandled".
        if (lastRebootReason.isEmpty() || !lastRebootReason.endsWith("#unhandled")) {
            String rebootReason = "je#system_server#" + timeStamp + "#unhandled";
            SystemProperties.set("sys.runtime.reboot.reason.last", rebootReason);
        }
    }

}
