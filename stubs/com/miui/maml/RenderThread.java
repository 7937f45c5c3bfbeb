package com.miui.maml;

/** Stand-in for the markup renderer's render thread (not served): one shared instance that keeps its state; nothing is rendered on it. */
public class RenderThread {
    private static RenderThread sGlobal;
    private boolean mStarted;
    private boolean mPaused;

    public static synchronized RenderThread globalThread() {
        if (sGlobal == null) {
            sGlobal = new RenderThread();
        }
        return sGlobal;
    }

    public static RenderThread globalThread(boolean start) {
        RenderThread thread = globalThread();
        if (start) {
            thread.start();
        }
        return thread;
    }

    public synchronized boolean isStarted() {
        return mStarted;
    }

    public synchronized void start() {
        mStarted = true;
    }

    public synchronized void setPaused(boolean paused) {
        mPaused = paused;
    }
}
