/*
 * One-shot receiver that notifies a weakly held callback when the user unlocks the device, then
 * unregisters itself from the context that delivered the broadcast.
 */
package com.miui.miuiwidget.servicedelivery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.Objects;

public class UserPresentReceiver extends BroadcastReceiver {

    private static final String TAG = "UserPresentReceiver";
    /**
     * Weak so the receiver does not keep the callback alive; it is null until
     * setUserPresentCallBack runs, which must happen before any unlock broadcast arrives.
     */
    private WeakReference<UserPresentCallBack> reference;

    @Override
    public void onReceive(Context context, Intent intent) {

        if(Objects.equals(intent.getAction(), Intent.ACTION_USER_UNLOCKED)) {
            Log.d(TAG, "UserPresentReceiver:onReceive: action = " + intent.getAction());

            UserPresentCallBack action = reference.get();
            if (action != null) {
                action.userUnlocked();
            }

            // Runs even when the callback was already collected, so each registration handles only
            // one unlock.
            context.unregisterReceiver(this);
        }

    }

    public void setUserPresentCallBack(UserPresentCallBack action) {
        reference = new WeakReference<>(action);
    }

    public interface UserPresentCallBack {
        void userUnlocked();
    }

}
