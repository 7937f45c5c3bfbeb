/*
 * Reports the time the user agreed to the terms, once per stored flag. reportFirebasePrivacy
 * checks the FinderConfig flag, fetches the Firebase Installation ID asynchronously and hands it
 * to reportFirebaseAgree. That method builds a PrivacyApi request and enqueues it on the shared
 * HTTP client. The flag is set only from the response callback, so a failed ID lookup or a network
 * failure leaves it false, and a later call sends the report again.
 */
package com.mi.appfinder.launcher.privacy;

import android.util.Log;

import com.google.firebase.installations.FirebaseInstallations;
import com.mi.appfinder.launcher.request.PrivacyApi;
import com.mi.appfinder.launcher.request.RequestCallBack;
import com.mi.appfinder.launcher.storage.preference.FinderConfig;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 首页接管用户协议
 */
public class PrivacyManager {
    private static final String TAG = "HomeFinderPrivacy";

    /**
     * 用户协议时间戳上报
     */
    public static void reportFirebasePrivacy() {
        // Once a report has succeeded, this check stops every later call before any Firebase or
        // network work starts.
        if (FinderConfig.isPrivacyTimestampReported()) {
            return;
        }
        // getId is asynchronous, so this method returns before the ID is known and before any
        // request is sent.
        FirebaseInstallations.getInstance().getId().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                String installationId = task.getResult();
                reportFirebaseAgree(installationId);
                Log.d(TAG, "Installation ID: ");
            } else {
                Log.e(TAG, "Unable to get Installation ID");
            }
        });
    }

    /**
     * 用户协议时间戳上报
     *
     * @param installationId Firebase Installation ID
     */
    private static void reportFirebaseAgree(String installationId) {
        new PrivacyApi(installationId).getCall().enqueue(new RequestCallBack() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The failure is only logged and the flag stays false, so the next
                // reportFirebasePrivacy call tries again.
                Log.w(TAG, "reportPrivacyAgreeTimestamp onFailure: " + e);
            }

            @Override
            public void onResponse(int code, Call call, Response response) throws IOException {
                // Only a successful response with a body counts as reported; a failure status leaves
                // the report to be retried.
                if (response.isSuccessful() && response.body() != null) {
                    FinderConfig.setPrivacyTimestampReported(true);
                    Log.d(TAG, "reportPrivacyAgreeTimestamp success: " + response.body().toString());
                }
            }
        });
    }

}
