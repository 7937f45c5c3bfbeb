package android.view;

/** Stand-in for the OS compositor-driven animation callback of the home screen: also gets the animation's parameters. */
public interface OnSFAnimationHomeCallback extends OnSFAnimationCallback {
    void onSFAnimationHomeParamsCallback(float[] animProgress, int sessionId);
}
