/*
 * Fetches the Firebase Installations id of the default FirebaseApp, which must already exist. On
 * success the id goes to onSucceed; on failure the exception message goes to onFailed. The factory
 * builds it for "5_1", and it needs no context.
 */
package com.miui.privacy.reportId;

import com.google.firebase.installations.FirebaseInstallations;

public class FirebaseInstallationsId extends AsyncFetchFirebaseId {

    public FirebaseInstallationsId(AsyncFetchFirebaseIdCallback firebaseIdCallback) {
        super(firebaseIdCallback);
    }

    @Override
    protected void getFromRemote(AsyncFetchFirebaseIdCallback firebaseIdCallback) {
        FirebaseInstallations.getInstance().getId().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                String installationsId = task.getResult();
                firebaseIdCallback.onSucceed(installationsId);
            } else {
                firebaseIdCallback.onFailed(task.getException().getMessage());
            }
        });
    }
}
