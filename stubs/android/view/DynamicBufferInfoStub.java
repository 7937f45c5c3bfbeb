package android.view;

/** Stand-in for the OS's per-window buffer tuning: the hook that installs a frame-dropped callback. */
public interface DynamicBufferInfoStub {

    /** Installs the given frame-dropped callback on the window's buffer queue, or removes it for null. */
    interface SetFrameDroppedCallback {
        void onSetFrameDroppedCallback(FrameDroppedCallback callback);
    }

    /** Told how many frames were dropped. */
    interface FrameDroppedCallback {
        void onFrameDropped(int dropCount);
    }
}
