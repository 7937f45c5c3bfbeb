/*
 * Reports gesture phases to a power-keeper content provider by calling its
 * `notifyPowerKeeperGesture` method with a status string. Each report runs on the background
 * thread and is skipped unless the permission flag has been set to true. An atomic flag makes the
 * caller drop new reports while a provider call is in progress.
 */
package com.miui.home.launcher.util;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.miui.home.launcher.common.BackgroundThread;
import com.miui.home.launcher.Application;

import java.util.concurrent.atomic.AtomicBoolean;

public class PowerKeeperManager {
    /**
     * True only around the provider call. Because it is checked on the caller's thread before
     * posting, reports already queued still run, while new ones arriving during a call are
     * dropped.
     */
    private AtomicBoolean mCallingPowerKeeper = new AtomicBoolean(false);
    /**
     * Defaults to false, so nothing is sent until `setPowerKeeperPermissionGranted(true)` is
     * called.
     */
    private boolean mIsPowerKeeperPermissionGranted = false;
    private static PowerKeeperManager sInstance = new PowerKeeperManager();

    public enum Status {
        GESTURE_START("gesture_start"),
        GESTURE_END("gesture_end"),
        TO_HOME("to_home"),
        TO_RECENT("to_recent"),
        TO_APP("to_app"),
        TO_ASSISTANT("to_assistant"),
        TO_ONE_HAND("to_one_hand");

        /**
         * String sent under the "status" bundle key.
         */
        private String value;

        private Status(String value) {
            this.value = value;
        }
    }

    public static PowerKeeperManager getInstance() {
        return sInstance;
    }

    public void setPowerKeeperPermissionGranted(boolean grant) {
        this.mIsPowerKeeperPermissionGranted = grant;
    }

    public void notifyPowerKeeperGesture(Status status) {
        if (!mCallingPowerKeeper.get()) {
            BackgroundThread.getHandler().post(() -> {
                if (PowerKeeperManager.this.mIsPowerKeeperPermissionGranted) {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("status", status.value);
                        mCallingPowerKeeper.set(true);
                        Application.getLauncher().getContentResolver().call(Uri.parse("content://com.miui.powerkeeper.configure"), "notifyPowerKeeperGesture", (String) null, bundle);
                        mCallingPowerKeeper.set(false);
                        Log.i("PowerKeeperManager", "notifyPowerKeeperGesture status: " + status);
                    } catch (Exception e) {
                        // Also cleared on failure so that one failed call does not block every
                        // later report.
                        mCallingPowerKeeper.set(false);
                        Log.e("PowerKeeperManager", "notifyPowerKeeperGesture: ", e);
                    }
                } else {
                    Log.i("PowerKeeperManager", "notifyPowerKeeperGesture, hasn't permissino:miui.permission.powerkeeper.HIDDEN_MODE_PROVIDER");
                }
            });
        }
    }
}
