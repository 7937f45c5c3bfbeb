package com.miui.leakcanary;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Stand-in for the OS leak watcher: watches each destroyed activity and logs one that is still
 * reachable some seconds later, after a garbage collection.
 */
public final class AppWatcher {
    private static final String TAG = "AppWatcher";
    private static final long RETAINED_DELAY_MS = 5000;
    private static boolean sInstalled;

    private AppWatcher() {
    }

    /** Starts watching the activities of {@code app}; a second call does nothing. */
    public static synchronized void init(Application app) {
        if (sInstalled) {
            return;
        }
        sInstalled = true;
        Handler handler = new Handler(Looper.getMainLooper());
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity activity) {
                WeakReference<Activity> ref = new WeakReference<>(activity);
                String name = activity.getClass().getName();
                handler.postDelayed(() -> {
                    Runtime.getRuntime().gc();
                    if (ref.get() != null) {
                        Log.w(TAG, "destroyed activity still retained: " + name);
                    }
                }, RETAINED_DELAY_MS);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }
}
