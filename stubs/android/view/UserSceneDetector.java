package android.view;

/** Stand-in for the host framework's UserSceneDetector. */
public class UserSceneDetector {
    protected static final String TAG = "UserSceneDetector";
}
