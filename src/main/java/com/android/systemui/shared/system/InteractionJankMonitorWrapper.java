/*
 * Hands every begin, end and cancel of a jank measurement to one background thread, so the
 * platform monitor is called off the caller's thread and in the order the calls were posted. One
 * lazily built instance owns that thread and the view that begins are measured on; that view must
 * be set before a begin, while end and cancel name the journey by its number alone.
 */
package com.android.systemui.shared.system;

import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;

import com.android.internal.jank.InteractionJankMonitor;

import java.lang.ref.WeakReference;

/**
 * Measures the jank of user journeys (CUJs, by number) through the platform's jank monitor; a
 * journey begun on the default view is ended or cancelled by its number.
 */
public class InteractionJankMonitorWrapper {
    private static InteractionJankMonitorWrapper sInstance;
    private final Handler mWorkerHandler;
    /**
     * Held weakly so the wrapper does not keep the view alive; it starts empty, so begins before
     * setDefaultViewForJankMonitor do nothing.
     */
    private WeakReference<View> mDefaultView = new WeakReference<>(null);

    private InteractionJankMonitorWrapper() {
        HandlerThread thread = new HandlerThread("InteractionJankMonitorWrapper");
        // Started before getLooper, which returns null for a thread that is not yet alive.
        thread.start();
        mWorkerHandler = new Handler(thread.getLooper());
    }

    public static synchronized InteractionJankMonitorWrapper getInstance() {
        if (sInstance == null) {
            sInstance = new InteractionJankMonitorWrapper();
        }
        return sInstance;
    }

    public void setDefaultViewForJankMonitor(View view) {
        mDefaultView = new WeakReference<>(view);
    }

    public void beginWithDefaultView(int cujType) {
        View view = mDefaultView.get();
        // A view that was never set or has been collected makes the begin a silent no-op.
        if (view == null) {
            return;
        }
        // The lambda holds the view strongly until the posted task runs.
        mWorkerHandler.post(() -> InteractionJankMonitor.getInstance().begin(view, cujType));
    }

    public void beginWithDefaultView(int cujType, long timeout) {
        View view = mDefaultView.get();
        if (view == null) {
            return;
        }
        mWorkerHandler.post(() -> InteractionJankMonitor.getInstance()
                .begin(InteractionJankMonitor.Configuration.Builder.withView(cujType, view).setTimeout(timeout)));
    }

    /**
     * Static, so callers need no instance; getInstance builds the wrapper and its thread if
     * nothing has yet.
     */
    public static void end(int cujType) {
        getInstance().mWorkerHandler.post(() -> InteractionJankMonitor.getInstance().end(cujType));
    }

    public static void cancel(int cujType) {
        getInstance().mWorkerHandler.post(() -> InteractionJankMonitor.getInstance().cancel(cujType));
    }

    public void removeCallbacksAndMessagesOfWorkerHandler() {
        // A null token removes every pending post, so begins, ends and cancels not yet run are
        // dropped.
        mWorkerHandler.removeCallbacksAndMessages(null);
    }
}
