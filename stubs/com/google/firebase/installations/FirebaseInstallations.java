package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;

/** Stand-in for Firebase Installations (not served): no server is reachable, so no id is issued. */
public final class FirebaseInstallations {
    private static final FirebaseInstallations INSTANCE = new FirebaseInstallations();

    private FirebaseInstallations() {
    }

    public static FirebaseInstallations getInstance() {
        return INSTANCE;
    }

    /** Fails: the installations server can't be reached. */
    public Task<String> getId() {
        return Task.forException(new IllegalStateException("Firebase installations service is not available"));
    }
}
