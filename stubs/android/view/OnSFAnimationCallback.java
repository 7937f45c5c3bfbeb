package android.view;

/** Stand-in for the OS compositor-driven animation callback: told the status and progress of an animation. */
public interface OnSFAnimationCallback {
    void onSFAnimationStatusCallback(int status, int sessionId);

    void onSFAnimationProgressCallback(int status, int sessionId);
}
