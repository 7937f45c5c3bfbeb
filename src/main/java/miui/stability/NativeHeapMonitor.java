/*
 * Drives a native heap leak response for the current process through numbered states passed to
 * switchState. State 1 checks for the heap tracking library and signals it to start; state 2
 * signals it to stop and reports a leak event about 3 s later; state 3 throws to abort. init must
 * first supply the ResMonitorImpl that provides the process type and app context. The device RAM
 * used by calculateThresholdByRatio is read once from /proc/meminfo when the class loads.
 */
package miui.stability;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import miui.mqsas.sdk.MQSEventManagerDelegate;
import miui.mqsas.sdk.event.GeneralExceptionEvent;
import miui.util.StabilityUtils;

public enum NativeHeapMonitor {
    INSTANCE;

    private static final String TAG = NativeHeapMonitor.class.getSimpleName();
    // default to 8Gb
    private static final long DEFAULT_RAM = 8 * 1024;
    /**
     * Megabytes taken from MemTotal in /proc/meminfo, or DEFAULT_RAM when no line matches or
     * reading fails.
     */
    private static final long sDeviceRam = getDeviceTotalMem();
    private ResMonitorImpl mResMonitorImpl;
    private int mCurrState;
    /**
     * Set only by enableTrackHeap, so state 2 without an earlier state 1 sees false and sends
     * nothing.
     */
    private boolean mLibLoaded;

    NativeHeapMonitor() {
        mCurrState = 0;
        mLibLoaded = false;
    }

    void init(ResMonitorImpl resMonitorImpl) {
        mResMonitorImpl = resMonitorImpl;
    }

    public static long calculateThresholdByRatio(long percent) {
        // Whole gigabytes times percent: 7680 MB gives 7680 / 1024 = 7, and 10 percent then gives
        // 70. Fractions of a gigabyte are dropped.
        return sDeviceRam / 1024 * percent;
    }

    public void switchState(long size, int state) {
        String sProcName = Process.myProcessName();
        // Once a state above 2 has been stored, later switches are ignored. State 3 throws before
        // reaching the assignment below, so it is never stored.
        if (mCurrState > 2) {
            Log.w(TAG, "Native thread leak abort should be triggered for proc: " + sProcName);
            return;
        }

        ResMonitorStub.ProcType sProcType = mResMonitorImpl.getProcType();
        String resTypeName = ResMonitorStub.getResTypeName(1);
        Log.i(TAG, "Switch " + resTypeName + " state for proc: " + sProcName + ", proc type: " + sProcType
                + ". New state: " + state + ", native heap: " + size);
        switch (state) {
            case 1:
                enableTrackHeap();
                break;
            case 2:
                captureLogsAndReportLeak(size);
                break;
            case 3:
                triggerAbort(size);
                break;
            default:
                break;
        }

        mCurrState = state;
    }

    public static String generateSummary(int pid, String procName, long size, String pkgName, long version) {
        String summary = "2nd level native heap leak. proc: " + procName
                + ", pid: " + pid
                + ", heap size: " + size + " MB"
                + ", pkg: " + pkgName;
        // system_server passes -1, so its summary has no version part.
        if (version >= 0) {
            summary += ", version: " + version;
        }
        return summary;
    }

    public static void reportLeak(int pid, String procName, String pkgName, long version, long size) {
        String summary = generateSummary(pid, procName, size, pkgName, version);
        GeneralExceptionEvent event = new GeneralExceptionEvent();
        event.setType(417);
        event.setPid(pid);
        event.setPackageName(pkgName);
        event.setProcessName(procName);
        event.setTimeStamp(System.currentTimeMillis());
        event.setSummary(summary);
        event.setDetails(summary);
        MQSEventManagerDelegate.getInstance().reportGeneralException(event);
    }

    private void enableTrackHeap() {
        mLibLoaded = MiuiFwkSentinelUtils.isHeapTrackLibLoaded();
        if (!isHeapTrackLibLoaded()) {
            return;
        }

        Process.sendSignal(Process.myPid(), MiuiFwkSentinelUtils.START_TRACK_HEAP_SIGNAL);
    }

    private void captureLogsAndReportLeak(long size) {
        if (!isHeapTrackLibLoaded()) {
            return;
        }
        Process.sendSignal(Process.myPid(), MiuiFwkSentinelUtils.END_TRACK_HEAP_SIGNAL);
        new Thread(() -> {
            try {
                // The report is made about 3 s after the end signal, on a separate thread, so
                // switchState returns at once.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            boolean isRootProc = mResMonitorImpl.getProcType() == ResMonitorStub.ProcType.SYSTEM_SERVER;
            // App processes read the package name and version from the context held by
            // ResMonitorImpl.
            String pkgName = isRootProc ? "system_server" : ((Context) mResMonitorImpl.getAppContext().get()).getPackageName();
            long versionCode = isRootProc ? -1 : StabilityUtils
                    .getVersionCodeByReflect(((Context) mResMonitorImpl.getAppContext().get()).getApplicationInfo());
            reportLeak(Process.myPid(), Process.myProcessName(), pkgName, versionCode, size);
        }).start();
    }

    private void triggerAbort(long size) {
        throw new RuntimeException("Abort due to native heap leak. Value: " + size + "MB");
    }

    private boolean isHeapTrackLibLoaded() {
        if (!mLibLoaded) {
            Log.w(TAG, "Heap track lib not loaded!");
        }
        return mLibLoaded;
    }

    private static long getDeviceTotalMem() {
        // get memory info from /proc/meminfo
        try (FileInputStream fis = new FileInputStream("/proc/meminfo");
             BufferedReader br = new BufferedReader(new InputStreamReader(fis))) {
            String line;
            Pattern pattern = Pattern.compile("MemTotal:\\s*(\\d+) kB");
            while ((line = br.readLine()) != null) {
                Matcher matcher = pattern.matcher(line);
                if (matcher.find()) {
                    // MemTotal is in kB, so dividing by 1024 gives MB; for example, 7864320 kB
                    // becomes 7680.
                    return Integer.parseInt(matcher.group(1)) / 1024;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return DEFAULT_RAM;
    }
}
