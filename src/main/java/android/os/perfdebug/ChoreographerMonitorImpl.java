/*
 * Times each frame from monitorDoFrameBegin to monitorDoFrameEnd and, when it runs longer than the
 * slow-frame threshold, reports the duration, the current vsync frame and every callback run
 * during that frame. The report is a JSON event when DEBUG_VERSION is 3 and a warning log line
 * otherwise. monitorCallbackExecuteBegin adds one record per callback to a list that
 * monitorDoFrameEnd clears after each frame, reported or not. When view-draw tracing is on, the
 * callback begin and end calls also open and close a trace section around each callback.
 */
package android.os.perfdebug;

import android.os.AnrMonitor;
import android.os.SystemClock;
import android.os.Trace;
import android.util.Slog;

import java.util.ArrayList;
import java.util.List;

public class ChoreographerMonitorImpl extends ChoreographerMonitor {

    private static final String TAG = "ChoreographerMonitor";

    /**
     * Indexed by callbackType, so only types 0 to 4 are valid; any other value throws
     * ArrayIndexOutOfBoundsException here and in the trace and log code.
     */
    private static final String[] CALLBACK_TRACE_TITLES = {
        "input", "animation", "insets_animation", "traversal", "commit"
    };

    /**
     * uptimeMillis at frame start; monitorDoFrameEnd measures from whatever value it last held.
     */
    private long mMonitorBeginTime;
    private ArrayList<CallbackRecord> mExecuteCallbacksInLastFrame = new ArrayList<>();

    public void monitorDoFrameBegin() {
        if (!PerfDebugMonitorImpl.isEnableLogMonitor()) {
            return;
        }
        mMonitorBeginTime = SystemClock.uptimeMillis();
    }

    public void monitorDoFrameEnd() {
        if (!PerfDebugMonitorImpl.isEnableLogMonitor()) {
            return;
        }
        // Example: begin at 5000 ms and end at 5040 ms gives duration 40, which is reported only
        // if it exceeds THRESHOLD_SLOW_DOFRAME_MS.
        long duration = SystemClock.uptimeMillis() - mMonitorBeginTime;
        if (duration > PerfDebugMonitorImpl.THRESHOLD_SLOW_DOFRAME_MS) {
            if (PerfDebugMonitorImpl.DEBUG_VERSION == 3) {
                // Field order: event id, wall-clock time, package, uid, pid, duration, vsync
                // frame, then the callback summary string.
                List<Object> args = new ArrayList<>();
                args.add(902001004);
                args.add(System.currentTimeMillis());
                args.add(AnrMonitor.currentPackageName());
                args.add(android.os.Process.myUid());
                args.add(android.os.Process.myPid());
                args.add(duration);
                args.add(VsyncFrame.get().getCurFrame());
                // Each record adds text like " (title=traversal action=<class name> latency=3ms)".
                StringBuilder sb = new StringBuilder(256);
                for (CallbackRecord record : mExecuteCallbacksInLastFrame) {
                    sb.append(" (title=").append(CALLBACK_TRACE_TITLES[record.callbackType])
                        .append(" action=").append(record.action)
                        .append(" latency=").append(record.latencyMillis)
                        .append("ms)");
                }
                args.add(sb.toString());
                PerfJsonEventUtils.writeEvent(902001004, args);
            } else {
                // Same callback summary as above, prefixed by the duration and vsync frame, logged
                // as one warning line.
                StringBuilder sb = new StringBuilder(256);
                sb.append("PerfMonitor");
                sb.append(" choreDoFrame : time=").append(duration);
                sb.append("ms vsyncFrame=").append(VsyncFrame.get().getCurFrame());
                for (CallbackRecord record : mExecuteCallbacksInLastFrame) {
                    sb.append(" (title=").append(CALLBACK_TRACE_TITLES[record.callbackType])
                        .append(" action=").append(record.action)
                        .append(" latency=").append(record.latencyMillis)
                        .append("ms)");
                }
                Slog.w(TAG, sb.toString());
            }
        }
        // Clearing here keeps one frame's callbacks out of the next frame's report.
        mExecuteCallbacksInLastFrame.clear();
    }

    /**
     * Latency is how late the callback ran: dueTime 1000 with now 1004 records 4 ms.
     */
    public void monitorCallbackExecuteBegin(int callbackType, Object action, long dueTime) {
        if (PerfDebugMonitorImpl.isEnableTraceViewDraw()) {
            // The section is named by callback title and the action's class name, for example
            // "input-" followed by that name.
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, CALLBACK_TRACE_TITLES[callbackType] + "-" + action.getClass().getName());
        }
        if (PerfDebugMonitorImpl.isEnableLogMonitor()) {
            long now = SystemClock.uptimeMillis();
            mExecuteCallbacksInLastFrame.add(new CallbackRecord(callbackType, action.getClass().getName(), now - dueTime));
        }
    }

    /**
     * Closes the section opened in monitorCallbackExecuteBegin; each call reads the tracing flag
     * on its own.
     */
    public void monitorCallbackExecuteEnd() {
        if (PerfDebugMonitorImpl.isEnableTraceViewDraw()) {
            Trace.traceEnd(Trace.TRACE_TAG_VIEW);
        }
    }

    /**
     * Stores the action's class name rather than the action object, so the record does not hold
     * the callback.
     */
    private static class CallbackRecord {
        int callbackType;
        String action;
        long latencyMillis;

        CallbackRecord(int callbackType, String action, long latencyMillis) {
            this.callbackType = callbackType;
            this.action = action;
            this.latencyMillis = latencyMillis;
        }
    }
}
