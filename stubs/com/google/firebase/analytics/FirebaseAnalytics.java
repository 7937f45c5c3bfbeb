package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.Task;

/** Stand-in for Firebase Analytics (not served): sends no event and has no app instance id. */
public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics sInstance;

    private volatile boolean mCollectionEnabled = true;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public void logEvent(String name, Bundle params) {
        if (mCollectionEnabled) {
            Log.d(TAG, "event not sent: " + name);
        }
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        mCollectionEnabled = enabled;
    }

    /** Fails: no analytics server is reachable to hand out an id. */
    public Task<String> getAppInstanceId() {
        return Task.forException(new IllegalStateException("Firebase analytics service is not available"));
    }
}
