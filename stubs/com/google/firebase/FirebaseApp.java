package com.google.firebase;

import android.content.Context;

/** Stand-in for the Firebase app (not served): keeps the default app that was set up; it talks to no server. */
public final class FirebaseApp {
    private static FirebaseApp sDefaultApp;

    private final Context mContext;
    private final FirebaseOptions mOptions;

    private FirebaseApp(Context context, FirebaseOptions options) {
        mContext = context;
        mOptions = options;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        return initializeApp(context, new FirebaseOptions.Builder().build());
    }

    public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options) {
        if (sDefaultApp == null) {
            sDefaultApp = new FirebaseApp(context.getApplicationContext(), options);
        }
        return sDefaultApp;
    }

    /** Returns the default app; throws IllegalStateException when none was set up. */
    public static synchronized FirebaseApp getInstance() {
        if (sDefaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        }
        return sDefaultApp;
    }
}
