/*
 * Fetches the Firebase Analytics app instance id for the context given at construction. On success
 * the task's result goes to onSucceed; on failure the exception message goes to onFailed.
 * AsyncFetchFirebaseId.Factory builds it for the "5_2" type.
 */
package com.miui.privacy.reportId;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseAppInstanceId extends AsyncFetchFirebaseId {

    private Context context;

    public FirebaseAppInstanceId(Context context, AsyncFetchFirebaseIdCallback firebaseIdCallback) {
        super(firebaseIdCallback);
        this.context = context;
    }

    @Override
    protected void getFromRemote(AsyncFetchFirebaseIdCallback firebaseIdCallback) {
        FirebaseAnalytics.getInstance(context).getAppInstanceId().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                String appInstanceId = task.getResult();
                firebaseIdCallback.onSucceed(appInstanceId);
            } else {
                firebaseIdCallback.onFailed(task.getException().getMessage());
            }
        });
    }
}
