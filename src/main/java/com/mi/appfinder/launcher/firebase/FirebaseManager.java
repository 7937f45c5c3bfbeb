/*
 * Initializes a single Firebase app with the POCO_ or MIUI_ constants chosen by
 * AppInfoUtils.isPocoLauncher(), then reports privacy and watches the secure setting
 * upload_log_pref. The static firebaseApp acts as the init flag, and mUserExperienceStatus is the
 * opt-in switch that updateFirebaseReport sets and publishException checks. Before initFirebase
 * succeeds, exceptions are dropped and status changes are only stored.
 */
package com.mi.appfinder.launcher.firebase;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mi.appfinder.launcher.FinderController;
import com.mi.appfinder.launcher.privacy.PrivacyManager;
import com.mi.appfinder.launcher.privacy.UserExperienceObserver;
import com.mi.appfinder.launcher.utils.AppInfoUtils;

public class FirebaseManager {

    private static final String FIREBASE_MIUI_API_KEY = "YOUR_MIUI_FIREBASE_API_KEY";
    private static final String FIREBASE_MIUI_PROJECT_ID = "YOUR_MIUI_FIREBASE_PROJECT_ID";
    private static final String FIREBASE_MIUI_STORAGE_BUCKET = "YOUR_MIUI_FIREBASE_STORAGE_BUCKET";
    private static final String FIREBASE_MIUI_APP_ID = "YOUR_MIUI_FIREBASE_APP_ID";

    private static final String FIREBASE_POCO_API_KEY = "YOUR_POCO_FIREBASE_API_KEY";
    private static final String FIREBASE_POCO_PROJECT_ID = "YOUR_POCO_FIREBASE_PROJECT_ID";
    private static final String FIREBASE_POCO_STORAGE_BUCKET = "YOUR_POCO_FIREBASE_STORAGE_BUCKET";
    private static final String FIREBASE_POCO_APP_ID = "YOUR_POCO_FIREBASE_APP_ID";

    private static final String TAG = "HomeFinderFirebase";
    private static FirebaseApp firebaseApp;

    /**
     * Volatile because it may be written on a different thread from the one calling
     * publishException. It starts false, so nothing is reported before the user setting is read.
     */
    private static volatile boolean mUserExperienceStatus = false;

    public static void initFirebase() {
        Application app = FinderController.getInstance().getApplication();
        if (app == null) {
            return;
        }
        if (firebaseApp != null) {
            Log.i(TAG, "No need to init firebase");
            return;
        }
        Log.i(TAG, "Start to init firebase");
        boolean poco = AppInfoUtils.isPocoLauncher();
        FirebaseOptions.Builder builder = new FirebaseOptions.Builder()
                .setApplicationId(poco ? FIREBASE_POCO_APP_ID : FIREBASE_MIUI_APP_ID)
                .setApiKey(poco ? FIREBASE_POCO_API_KEY : FIREBASE_MIUI_API_KEY)
                .setProjectId(poco ? FIREBASE_POCO_PROJECT_ID : FIREBASE_MIUI_PROJECT_ID)
                .setStorageBucket(poco ? FIREBASE_POCO_STORAGE_BUCKET : FIREBASE_MIUI_STORAGE_BUCKET);

        // Assigned before registerUserExperience runs, so updateFirebaseReport sees a non-null app
        // and applies the flag to Crashlytics.
        firebaseApp = FirebaseApp.initializeApp(FinderController.getInstance().getApplication(),
                builder.build());
        PrivacyManager.reportFirebasePrivacy();
        registerUserExperience(app);
    }

    private static void registerUserExperience(Context context) {
        // The current setting is applied once right away, because the observer only reacts to
        // later changes. new Handler() binds callbacks to the calling thread's Looper, so this
        // must run on a thread that has one.
        boolean status = UserExperienceObserver.getUserExperienceStatus(context);
        updateFirebaseReport(status);
        context.getContentResolver().registerContentObserver(Settings.Secure.getUriFor("upload_log_pref"), false,
                new UserExperienceObserver(new Handler()));
    }

    public static void publishException(Throwable throwable) {
        if (firebaseApp == null) {
            return;
        }
        if (!mUserExperienceStatus) {
            return;
        }
        FirebaseCrashlytics.getInstance().recordException(throwable);
        Log.d(TAG, "publish exception: " + throwable);
    }

    public static void updateFirebaseReport(boolean status) {
        Log.d(TAG, "update upload log to " + status);
        // Stored even before init, but Crashlytics is only toggled once firebaseApp exists.
        // initFirebase covers that gap by re-reading the setting after init.
        mUserExperienceStatus = status;
        if (firebaseApp != null) {
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(status);
        }
    }
}
