package miui.freedrag;

import android.os.HandlerThread;

/**
 * A single, lazily started background thread whose looper runs the long-press handler.
 */
public class MiuiFreeDragThread extends HandlerThread {
    private static MiuiFreeDragThread sInstance;

    private MiuiFreeDragThread() {
        super("MiuiFreeDragThread");
    }

    /**
     * Synchronized so that concurrent first calls create and start only one thread.
     */
    public static synchronized MiuiFreeDragThread getInstance() {
        if (sInstance == null) {
            sInstance = new MiuiFreeDragThread();
            sInstance.start();
        }
        return sInstance;
    }
}
