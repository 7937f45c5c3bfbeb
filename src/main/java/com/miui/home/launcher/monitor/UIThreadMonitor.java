/*
 * UIThreadMonitor is a single shared instance. Its init() installs a logging printer on the main
 * looper and turns the looper's begin and finish lines into dispatch callbacks for the observers.
 * Separately, adding an observer starts a Choreographer frame loop on the main thread, and that
 * loop repeats every frame until no observer is left. Callbacks always iterate a copy of the
 * observer set, so an observer may add or remove observers from inside a callback.
 */
package com.miui.home.launcher.monitor;

import android.os.Looper;
import android.os.SystemClock;
import android.view.Choreographer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Watches the main thread: each message that its looper dispatches (through the looper's message
 * logging) and each frame that the choreographer draws, reported to the registered observers.
 */
public class UIThreadMonitor implements Choreographer.FrameCallback {
    private static final UIThreadMonitor sInstance = new UIThreadMonitor();

    /**
     * Guarded by its own monitor because observers can be added or removed from any thread while
     * the main thread is reporting.
     */
    private final Set<LooperObserver> mObservers = new HashSet<>();
    private volatile boolean mIsInit;
    /**
     * This flag is only touched on the main thread, in postFrame run through the handler and in
     * doFrame. It keeps more than one frame callback from being queued at a time.
     */
    private boolean mFramePosted;
    private long mDispatchBeginNs;
    private long mDispatchCpuBegin;
    private long mToken;

    public static UIThreadMonitor getMonitor() {
        return sInstance;
    }

    public boolean isInit() {
        return mIsInit;
    }

    /** Hooks the main looper; frames are watched while an observer is registered. */
    public void init() {
        // The looper prints a line beginning ">>>>> Dispatching" before each message and "<<<<<
        // Finished" after it. A looper holds one printer, so this replaces any printer set
        // earlier.
        Looper.getMainLooper().setMessageLogging(line -> {
            if (line.startsWith(">>>>> Dispatching")) {
                dispatchBegin();
            } else if (line.startsWith("<<<<< Finished")) {
                dispatchEnd();
            }
        });
        mIsInit = true;
    }

    public void addObserver(LooperObserver observer) {
        synchronized (mObservers) {
            mObservers.add(observer);
        }
        // Posted to the main looper because Choreographer.getInstance() returns the choreographer
        // of the calling thread's looper. Frame callbacks must therefore be registered from the
        // main thread.
        new android.os.Handler(Looper.getMainLooper()).post(this::postFrame);
    }

    public void removeObserver(LooperObserver observer) {
        synchronized (mObservers) {
            mObservers.remove(observer);
        }
    }

    private ArrayList<LooperObserver> observers() {
        synchronized (mObservers) {
            return new ArrayList<>(mObservers);
        }
    }

    private void dispatchBegin() {
        mDispatchBeginNs = System.nanoTime();
        mDispatchCpuBegin = SystemClock.currentThreadTimeMillis();
        // The token is the begin timestamp, so the begin and end reports of one message carry the
        // same value.
        mToken = mDispatchBeginNs;
        for (LooperObserver observer : observers()) {
            observer.dispatchBegin(mDispatchBeginNs, mDispatchCpuBegin, mToken);
        }
    }

    private void dispatchEnd() {
        long endNs = System.nanoTime();
        long cpuEnd = SystemClock.currentThreadTimeMillis();
        for (LooperObserver observer : observers()) {
            // An observer added while a message was being dispatched never received that message's
            // begin, so it gets no end for it.
            if (observer.isDispatchBegin()) {
                observer.dispatchEnd(mDispatchBeginNs, mDispatchCpuBegin, endNs, cpuEnd, mToken, false);
            }
        }
    }

    private void postFrame() {
        if (!mFramePosted && !observers().isEmpty()) {
            mFramePosted = true;
            Choreographer.getInstance().postFrameCallback(this);
        }
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        // Cleared before reposting so postFrame can queue the next frame. Once the observer set is
        // empty the loop stops until addObserver is called again.
        mFramePosted = false;
        long endNs = System.nanoTime();
        for (LooperObserver observer : observers()) {
            // Wall times here are in nanoseconds, while the CPU times in the dispatch reports are
            // thread milliseconds.
            observer.doFrame("", frameTimeNanos, endNs, 1, frameTimeNanos, 0, 0);
        }
        postFrame();
    }
}
