/*
 * Times the stages of one view traversal (measure, layout, global-layout dispatch, pre-draw,
 * view-tree draw, view draw and perform-draw) from begin/end hooks, and reports any traversal
 * slower than the doFrame threshold. Each begin hook stamps the current uptime into both its begin
 * and end fields, and its end hook overwrites the end. monitorTraversalsEnd subtracts these pairs
 * when it builds the report. All timing hooks return at once unless the log monitor is enabled,
 * and the traversal, global-layout, pre-draw and view-tree-draw hooks also open and close systrace
 * sections. The remaining callbacks track draw mode and surface lifecycle, forwarding surface
 * counts and stopped windows to the choreographer injector.
 */
package android.os.perfdebug;

import android.os.AnrMonitor;
import android.os.Process;
import android.os.SystemClock;
import android.os.Trace;
import android.util.Slog;
import android.view.Surface;
import android.view.ViewRootImpl;
import android.view.animation.ChoreographerInjectorStub;

import java.util.ArrayList;
import java.util.List;

public class ViewRootMonitorImpl extends ViewRootMonitor {

    private static final boolean DEBUG = PerfDebugMonitorImpl.DEBUG;
    private static final String TAG = "ViewRootMonitor";

    public static final int DRAW_MODE_HARDWARE = 1;
    public static final int DRAW_MODE_SOFTWARE = 2;
    public static final int DRAW_MODE_SURFACE = 3;

    /**
     * A traversal is reported only when it takes strictly longer than this, so it shares the limit
     * used for slow doFrame reports.
     */
    private static final int THRESHOLD_SLOW_TRAVERSALS_MS = PerfDebugMonitorImpl.THRESHOLD_SLOW_DOFRAME_MS;

    /**
     * Uptime stamp of the traversal in progress; monitorTraversalsEnd subtracts it from the
     * current uptime.
     */
    private long mTraversalsBeginTime;

    /**
     * Begin/end uptime pairs for each sub-stage, in milliseconds. Begin hooks set both values of a
     * pair, so a stage whose end hook has not run yet reads as 0 ms. A stage that did not run in
     * the current traversal keeps the pair from the last traversal that ran it.
     */
    private long mMeasureBeginTime;
    private long mMeasureEndTime;
    private long mLayoutBeginTime;
    private long mLayoutEndTime;
    private long mGlobalLayoutBeginTime;
    private long mGlobalLayoutEndTime;
    private long mPreDrawBeginTime;
    private long mPreDrawEndTime;
    private long mViewTreeDrawBeginTime;
    private long mViewTreeDrawEndTime;
    private long mViewDrawBeginTime;
    private long mViewDrawEndTime;
    private long mPerformDrawBeginTime;
    private long mPerformDrawEndTime;

    /**
     * Source of the mode label in reports, hardware drawing until setDrawMode says otherwise.
     */
    private int mDrawMode = DRAW_MODE_HARDWARE;
    /**
     * Whether a surface creation has been counted and not yet matched by the destroy of a valid
     * surface; keeps the injector's surface count from being raised twice for one surface.
     */
    private boolean mHadValidSurface = false;

    /**
     * Marks the start of a traversal; the trace section opened here stays open until
     * monitorTraversalsEnd.
     */
    public void monitorTraversalsBegin() {
        if (!PerfDebugMonitorImpl.isEnableLogMonitor()) {
            return;
        }

        mTraversalsBeginTime = SystemClock.uptimeMillis();

        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "doTraversals");
    }

    public void monitorTraversalsEnd() {
        if (!PerfDebugMonitorImpl.isEnableLogMonitor()) {
            return;
        }

        // Measured on the uptime clock, so time spent in deep sleep is not counted.
        final long elapsed = SystemClock.uptimeMillis() - mTraversalsBeginTime;
        // The trace section is closed before the threshold check so that fast traversals, which
        // return early, still end it.
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);

        // A traversal equal to the threshold still counts as fast; only longer ones are reported.
        if (elapsed <= THRESHOLD_SLOW_TRAVERSALS_MS) {
            return;
        }

        // Version 3 writes a structured event; any other version logs one warning line with the
        // same figures.
        if (PerfDebugMonitorImpl.DEBUG_VERSION == 3) {
            final List<Object> values = new ArrayList<>();
            // event id of the slow traversals report
            values.add(902001006);
            // Wall-clock time stamps the record, while every duration below comes from the uptime
            // clock.
            values.add(System.currentTimeMillis());
            values.add(Process.myUid());
            values.add(Process.myPid());
            values.add(AnrMonitor.currentPackageName());

            // From here the order of values is the record's field layout: total, frame, measure,
            // layout, perform-draw, mode label, then global layout, pre-draw, view-tree draw and
            // view draw. Reordering changes what each field means to whoever reads the event.
            values.add(elapsed);

            // Frame number as last pushed into VsyncFrame, tying the report to a vsync frame.
            values.add(VsyncFrame.get().getCurFrame()); // frame
            values.add(mMeasureEndTime - mMeasureBeginTime);
            values.add(mLayoutEndTime - mLayoutBeginTime);
            values.add(mPerformDrawEndTime - mPerformDrawBeginTime);
            values.add(drawModeToString());
            values.add(mGlobalLayoutEndTime - mGlobalLayoutBeginTime);
            values.add(mPreDrawEndTime - mPreDrawBeginTime);
            values.add(mViewTreeDrawEndTime - mViewTreeDrawBeginTime);
            values.add(mViewDrawEndTime - mViewDrawBeginTime);

            PerfJsonEventUtils.writeEvent(902001006, values);
        } else {
            // Builds the same figures as one warning line, e.g. time=40ms ... measure=5ms
            // layout=3ms draw=20ms mode=HWUI, with each stage given as end minus begin.
            final StringBuilder msg = new StringBuilder(256);
            msg.append("PerfMonitor").append(" traversals : time=").append(elapsed).append("ms vsyncFrame=")
                    .append(VsyncFrame.get().getCurFrame())
                    .append(" measure=").append(mMeasureEndTime - mMeasureBeginTime)
                    .append("ms layout=").append(mLayoutEndTime - mLayoutBeginTime)
                    .append("ms draw=").append(mPerformDrawEndTime - mPerformDrawBeginTime)
                    .append("ms mode=").append(drawModeToString())
                    .append(" dispatchOnGlobalLayout=")
                    .append((mGlobalLayoutEndTime - mGlobalLayoutBeginTime)).append("ms")
                    .append(" ViewTree#OnPreDraw=").append((mPreDrawEndTime - mPreDrawBeginTime)).append("ms")
                    .append(" ViewTree#OnDraw=").append((mViewTreeDrawEndTime - mViewTreeDrawBeginTime)).append("ms")
                    .append(" viewDraw=").append((mViewDrawEndTime - mViewDrawBeginTime)).append("ms");

            Slog.w(TAG, msg.toString());
        }
    }

    public void monitorPerformMeasureBegin() {
        if (!PerfDebugMonitorImpl.isEnableLogMonitor()) {
            return;
        }
        mMeasureBeginTime = mMeasureEndTime = SystemClock.uptimeMillis();
    }

    public void monitorPerformMeasureEnd() {
        if (!PerfDebugMonitorImpl.isEnableLogMonitor()) {
            return;
        }
        mMeasureEndTime = SystemClock.uptimeMillis();
    }

    public void monitorPerformLayoutBegin() {
        if (!PerfDebugMonitorImpl.isEnableLogMonitor()) {
            return;
        }
        mLayoutBeginTime = mLayoutEndTime = SystemClock.uptimeMillis();
    }

    public void monitorPerformLayoutEnd() {
        if (!PerfDebugMonitorImpl.isEnableLogMonitor()) {
            return;
        }
        mLayoutEndTime = SystemClock.uptimeMillis();
    }

    public void monitorPerformDrawBegin() {
        if (!PerfDebugMonitorImpl.isEnableLogMonitor()) {
            return;
        }
        mPerformDrawBeginTime = mPerformDrawEndTime = SystemClock.uptimeMillis();

    }

    public void monitorPerformDrawEnd() {
        if (!PerfDebugMonitorImpl.isEnableLogMonitor()) {
            return;
        }
        mPerformDrawEndTime = SystemClock.uptimeMillis();

    }

    public void monitorGlobalLayoutBegin() {
        if (!PerfDebugMonitorImpl.isEnableLogMonitor()) {
            return;
        }
        // The section name matches the log field, so slow global-layout dispatch shows up in
        // traces as well as in the report.
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "dispatchOnGlobalLayout");
        mGlobalLayoutBeginTime = mGlobalLayoutEndTime = SystemClock.uptimeMillis();
    }

    public void monitorGlobalLayoutEnd() {
        if (!PerfDebugMonitorImpl.isEnableLogMonitor()) {
            return;
        }
        mGlobalLayoutEndTime = SystemClock.uptimeMillis();
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    public void monitorViewTreePreDrawBegin() {
        if (!PerfDebugMonitorImpl.isEnableLogMonitor()) {
            return;
        }
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "ViewTree#OnPreDraw");
        mPreDrawBeginTime = mPreDrawEndTime = SystemClock.uptimeMillis();
    }

    public void monitorViewTreePreDrawEnd() {
        if (!PerfDebugMonitorImpl.isEnableLogMonitor()) {
            return;
        }
        mPreDrawEndTime = SystemClock.uptimeMillis();
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    public void monitorViewTreeDrawBegin() {
        if (!PerfDebugMonitorImpl.isEnableLogMonitor()) {
            return;
        }
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "ViewTree#OnDraw");
        mViewTreeDrawBeginTime = mViewTreeDrawEndTime = SystemClock.uptimeMillis();
    }

    public void monitorViewTreeDrawEnd() {
        if (!PerfDebugMonitorImpl.isEnableLogMonitor()) {
            return;
        }
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
        mViewTreeDrawEndTime = SystemClock.uptimeMillis();
    }

    public void monitorViewDrawBegin() {
        if (!PerfDebugMonitorImpl.isEnableLogMonitor()) {
            return;
        }
        mViewDrawBeginTime = mViewDrawEndTime = SystemClock.uptimeMillis();
    }

    public void monitorViewDrawEnd() {
        if (!PerfDebugMonitorImpl.isEnableLogMonitor()) {
            return;
        }
        mViewDrawEndTime = SystemClock.uptimeMillis();
    }

    /**
     * Records the draw mode used for the current frame.
     *
     * @param drawMode one of
     *                 {@code DRAW_MODE_HARDWARE} {@code DRAW_MODE_SOFTWARE} {@code DRAW_MODE_SURFACE}
     */
    public void setDrawMode(int drawMode) {
        // Not gated by the log monitor, so the mode stays current even while timing is off; values
        // other than the three constants print as an empty label.
        mDrawMode = drawMode;
    }

    /**
     * Called when the visibility of this view hierarchy changes.
     *
     * @param visible if the surface is visible
     */
    public void onAppVisibilityChanged(boolean visible) {
        if (visible) {
            // Only becoming visible resets the injector's surface count; hiding the app leaves it
            // as is.
            ChoreographerInjectorStub.getInstance().resetSurfaceCount();
        }
    }

    /**
     * Called before the surface is released.
     *
     * @param surface surface which will be destroy.
     */
    public void onSurfaceDestroy(Surface surface) {
        // Only a still-valid surface counts as removed, which is why this must run before the
        // surface is released; clearing the flag lets the next onSurfaceCreate count again.
        if (surface.isValid()) {
            mHadValidSurface = false;
            ChoreographerInjectorStub.getInstance().onSurfaceCountChanged(false);
        }
    }

    /**
     * Called when a valid surface is available.
     */
    public void onSurfaceCreate() {
        // Repeated creation callbacks while the flag is set are ignored, so one live surface
        // raises the count once.
        if (!mHadValidSurface) {
            mHadValidSurface = true;
            ChoreographerInjectorStub.getInstance().onSurfaceCountChanged(true);
        }
    }

    /**
     * Called when the window is stopped or resumed.
     *
     * @param viewRootImpl The object has view hierarchy
     */
    public void onWindowStoped(ViewRootImpl viewRootImpl, boolean stopped) {
        // Only the stop is forwarded; resuming a window does nothing here.
        if (stopped) {
            ChoreographerInjectorStub.getInstance().updateViewRootImpl(viewRootImpl);
        }
    }

    /**
     * Maps the draw mode to the short label used in reports: DRAW_MODE_HARDWARE gives HWUI,
     * DRAW_MODE_SOFTWARE gives SW, DRAW_MODE_SURFACE gives AS, and anything else gives an empty
     * string.
     */
    private String drawModeToString() {
        final String value;
        switch (mDrawMode) {
            case DRAW_MODE_HARDWARE:
                value = "HWUI";
                break;
            case DRAW_MODE_SOFTWARE:
                value = "SW";
                break;
            case DRAW_MODE_SURFACE:
                value = "AS";
                break;
            default:
                value = "";
                break;
        }

        return value;
    }

}
