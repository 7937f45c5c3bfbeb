/*
 * Wires the privacy features into an app at startup: init stores the Application in a static
 * field, sends a one-time privacy agreement report, starts Firebase and analytics, and ties data
 * collection to a secure setting. The report path fetches a Firebase app instance id on a
 * background executor and posts it through PrivacyResetClient. It marks the report done in
 * preferences only when the request emits a result, so an attempt that errors is tried again on a
 * later init. init must run before SettingObserver.onChange, because that reads the static
 * application.
 */
package com.miui.privacy;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.miui.privacy.bean.Result;
import com.miui.privacy.http.CommercialHttpUtils;
import com.miui.privacy.reportId.AsyncFetchFirebaseId;
import com.miui.privacy.reportId.PrivacyResetClient;
import com.miui.privacy.track.SensorsAnalyticsCollector;
import com.miui.launcher.utils.MiuiSettingsUtils;
import com.miui.privacy.utils.PrivacyPreferenceUtils;

import io.reactivex.functions.Consumer;

/**
 * 做隐私管控的一些事
 */
public class PrivacyManager {

    /**
     * Set by init and read statically by SettingObserver; it stays null until init runs.
     */
    public static Application application;

    /**
     * 调用这个方法做一些自己需要的功能
     *
     * @param application Application
     */
    public static void init(Application application) {
        // Assigned first because all three following steps read this static field.
        PrivacyManager.application = application;
        reportPrivacyData();
        initFirebase();
        registerCustomData();
    }


    private static void registerCustomData() {
        // Watches only the exact "upload_log_pref" secure URI, since descendants are not included.
        // The Handler is created on the calling thread, so that thread needs a Looper, and
        // onChange runs on it.
        application.getContentResolver().registerContentObserver(Settings.Secure.getUriFor("upload_log_pref"), false, new SettingObserver(new Handler()));
        // Reads the current value once so the collection switches match the setting before any
        // change arrives. A missing setting reads as 0, which means disabled.
        int selectedStatus = Settings.Secure.getInt(PrivacyManager.application.getContentResolver(), "upload_log_pref", 0);
        SettingObserver.updateCustomDataReporting(application, selectedStatus == 1);
    }

    /**
     * 上报用户隐私同意信息
     */
    private static void reportPrivacyData() {
        // Skips the report when it was already acknowledged or when no network is up; a connecting
        // network counts as up.
        if (!PrivacyPreferenceUtils.getInstance().isPrivacyDataReported()
                && CommercialHttpUtils.Network.isNetWorkConnected(application)) {

            // "5_2" makes the factory build a FirebaseAppInstanceId fetcher; get() runs it on a
            // new single-thread executor and returns at once.
            AsyncFetchFirebaseId.Factory.create(application, "5_2",
                    new AsyncFetchFirebaseId.AsyncFetchFirebaseIdCallback() {
                        @Override
                        @SuppressLint("CheckResult")
                        public void onSucceed(String firebaseId) {
                            Log.e("ResetClient", "success");
                            // The same "5_2" type goes into the request body as idType.
                            PrivacyResetClient.reportPrivacyAgreement(application, "5_2", firebaseId)
                                    .subscribe(new Consumer<Result>() {
                                        @Override
                                        public void accept(Result result) {
                                            // Set only after a result is emitted; an error leaves
                                            // the flag false, so the next init sends the report
                                            // again.
                                            PrivacyPreferenceUtils.getInstance().setPrivacyDataReported(true);
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) {
                                            Log.e("ResetClient", "throwable: " + throwable.getMessage());
                                        }
                                    });
                        }

                        @Override
                        public void onFailed(String message) {
                            Log.d("reportFirebaseId" , "firebase app instance id : " + message);
                        }
                    }).get();
        }
    }


    private static void initFirebase() {
        try {
            // getInstance throws IllegalStateException when no default FirebaseApp exists yet, so
            // initializeApp runs only in that case.
            FirebaseApp.getInstance();
        } catch (IllegalStateException e) {
            FirebaseApp.initializeApp(application);
        }
        // The region comes from the "ro.miui.region" system property and is empty when unset.
        SensorsAnalyticsCollector.initSdk(application, MiuiSettingsUtils.getStringFromSystemProperites("ro.miui.region", ""));
    }
}
