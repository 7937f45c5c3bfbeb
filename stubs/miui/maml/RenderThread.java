package miui.maml;

/** Stand-in for the OS markup renderer's render thread (not served): one shared instance; nothing is rendered on it. */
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

    public synchronized boolean isStarted() {
        return mStarted;
    }

    /** Starts the thread once; a second start throws, as for any thread. */
    public synchronized void start() {
        if (mStarted) {
            throw new IllegalThreadStateException();
        }
        mStarted = true;
    }

    public synchronized void setPaused(boolean paused) {
        mPaused = paused;
    }
}
