package miui.app;

import android.os.Bundle;

/** Stand-in for the OS activity-lifecycle observer: told each lifecycle step of the activity it watches. */
public interface ActivityLifecycleObserver {
    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
