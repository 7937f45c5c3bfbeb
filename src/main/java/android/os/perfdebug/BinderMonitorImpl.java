/*
 * Times synchronous binder calls made on the process main thread and, when one takes more than 20
 * ms, writes a JSON event with its start time, delay, details from a native query, the remote
 * interface descriptor and the transaction code. monitorBinderBegin records the start time and
 * monitorBinderEnd for the same call reads it, so the two must be called in that order. Both skip
 * one-way calls and interface-descriptor queries, and both re-check enableMonitor.
 */
package android.os.perfdebug;

import android.os.BinderProxy;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.Trace;
import android.util.Slog;
import android.view.animation.ChoreographerInjectorStub;

import java.util.ArrayList;
import java.util.List;

public class BinderMonitorImpl extends BinderMonitor {
    /**
     * Both indices are slot 0, each of its own array from the native query.
     */
    private static final int BINDER_PID_INDEX = 0;
    private static final int PROCESS_NAME_INDEX = 0;

    /**
     * Size of the long array the native query fills; slots 1 to 10 are appended to the event only
     * when DEBUG_BINDER_DETAIL is set.
     */
    public static final int DELAY_INFO_NUMS = 11;
    public static final int DELAY_PROCESS_INFO_NUMS = 1;

    public static final String TAG = "BinderMonitorImpl";

    private boolean mBinderMonitored;
    /**
     * elapsedRealtime in ms at the start of the current call; reset to 0 after an event is
     * written.
     */
    private long mDispatchTime;

    private boolean invalidMonitor(int code, int flags) {
        boolean oneWay = ((flags & IBinder.FLAG_ONEWAY) != 0);
        boolean queryingInterfaceDesc = (code == IBinder.INTERFACE_TRANSACTION);
        return oneWay || queryingInterfaceDesc;
    }

    public void monitorBinderBegin(int code, int flags) {
        if (invalidMonitor(code,flags) || !enableMonitor()) {
            return;
        }
        mDispatchTime = SystemClock.elapsedRealtime();
    }

    public void monitorBinderEnd(
            BinderProxy binderProxy, int code, int flags) {
        if (invalidMonitor(code,flags) || !enableMonitor()) {
            return;
        }

        // delay stays 0 when no start time is recorded, so such a call never passes the threshold.
        long delay = 0;
        if (mDispatchTime > 0) {
            delay = SystemClock.elapsedRealtime() - mDispatchTime;
        }
        // Example: begin at 1000 ms and end at 1025 ms gives delay 25, which writes an event;
        // ending at 1020 ms gives 20, which does not.
        if (delay > 20) {
            if (PerfDebugMonitor.get().isEnableTraceBinder()) {
                Trace.traceBegin(Trace.TRACE_TAG_VIEW, "binder:monitorBinderEnd");
            }

            long[] delayInfo = new long[DELAY_INFO_NUMS];
            String[] delayProcessInfo = new String[DELAY_PROCESS_INFO_NUMS];
            // Fills both arrays in place.
            BinderMonitorNative.nGetBinderDelay(delayInfo, delayProcessInfo);

            // Stays empty if the remote call throws, so the event is still written.
            String descriptor = "";
            try {
                descriptor = binderProxy.getInterfaceDescriptor();
            } catch (RemoteException e) {
                Slog.w(TAG, "error get binder interface");
            }

            // Argument order: event id, start time, delay, long slot 0, process name, descriptor,
            // code, then the optional detail slots.
            List<Object> args = new ArrayList<>();
            args.add(1013);
            args.add(mDispatchTime);
            args.add(delay);
            args.add(delayInfo[BINDER_PID_INDEX]);
            args.add(delayProcessInfo[PROCESS_NAME_INDEX]);
            args.add(descriptor);
            args.add(code);
            if (PerfDebugMonitorImpl.DEBUG_BINDER_DETAIL) {
                for (int i=1;i<DELAY_INFO_NUMS;i++) {
                    args.add(delayInfo[i]);
                }
            }
            PerfJsonEventUtils.writeEvent(1013, args);
            mDispatchTime = 0;

            if (PerfDebugMonitor.get().isEnableTraceBinder()) {
                Trace.traceEnd(Trace.TRACE_TAG_VIEW);
            }
        }
    }

    /**
     * Monitoring needs the main thread, DEBUG_VERSION equal to 3 and ChoreographerInjectorStub
     * reporting a surface; the result is also stored in mBinderMonitored.
     */
    private boolean enableMonitor() {
        int tid = android.os.Process.myTid();
        int pid = android.os.Process.myPid();
        // Only main thread binder is monitored
        if (tid == pid) {
            mBinderMonitored = PerfDebugMonitorImpl.DEBUG_VERSION == 3 && ChoreographerInjectorStub.getInstance().getsHasSurface();
            return mBinderMonitored;
        } 

        return false;
    }

}
