/*
 * Tracks whether the keyguard is locked, using a pushed listener instead of querying
 * KeyguardManager each time when the platform allows it. registerKeyguardStateListenerIfNeed
 * decides on the background thread whether the listener route can be used. That route needs either
 * the SDK check or a system property, and also the subscribe permission. If it can be used, the
 * method seeds mIsKeyguardLocked from a direct query and attaches the caller's listener.
 * isKeyguardLocked reads the cached flag while mIsUseKeyguardStateListener is true, and queries
 * KeyguardManager otherwise.
 */
package com.miui.home.launcher;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.miui.home.launcher.common.BackgroundThread;
import com.miui.home.recents.util.Executors;
import com.miui.launcher.utils.SdkVersion;
import com.miui.launcher.utils.SystemProperties;

public class KeyguardStateListener {
    private static final String TAG = KeyguardStateListener.class.getSimpleName();
    /**
     * Created eagerly, and the constructor is private, so this is the only instance this class
     * makes.
     */
    public static KeyguardStateListener sInstance = new KeyguardStateListener();
    /**
     * Read by isKeyguardLocked only while mIsUseKeyguardStateListener is true. It is volatile
     * because it is written on the background thread and read from others.
     */
    public static volatile boolean mIsKeyguardLocked;
    public static volatile boolean mIsUseKeyguardStateListener = false;

    private KeyguardStateListener() {
    }

    private KeyguardManager getKeyguardManager() {
        return (KeyguardManager) Application.getInstance().getSystemService(Context.KEYGUARD_SERVICE);
    }

    public void registerKeyguardStateListenerIfNeed(KeyguardManager.KeyguardLockedStateListener listener) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                // Both sides must hold. Either ATLEAST_W is set or the property equals exactly
                // "true", and its default "false" fails that test. The permission check must also
                // pass, so a missing permission turns the listener off even on a new SDK.
                boolean useListener = ((SdkVersion.ATLEAST_W || TextUtils.equals("true", SystemProperties.get("persist.sys.keyguard_state_ready", "false")))
                        && checkSubscribePermission());
                if (!useListener) {
                    mIsUseKeyguardStateListener = false;
                    Log.d(TAG, "initAndRegisterIfNeed, don't use keyguard state listener");
                    return;
                }
                // The cache is seeded before the volatile flag is set. So a reader that sees the
                // flag as true also sees this seeded value, not the field's default false.
                mIsKeyguardLocked = getKeyguardManager().isKeyguardLocked();
                mIsUseKeyguardStateListener = true;
                Log.d(TAG, "initAndRegisterInBackground, isLock=" + mIsKeyguardLocked);
                // Callbacks arrive on the main executor, not on the background thread this task
                // runs on.
                getKeyguardManager().addKeyguardLockedStateListener(Executors.MAIN_EXECUTOR, listener);
            }
        });
    }

    public void unregisterKeyguardStateListenerIfNeed(KeyguardManager.KeyguardLockedStateListener listener) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                // Removal is skipped when registration chose not to use the listener or has not
                // set the flag yet.
                if (!mIsUseKeyguardStateListener) {
                    Log.d(TAG, "UnregisterIfNeed, unregister keyguard state listener");
                    return;
                }
                getKeyguardManager().removeKeyguardLockedStateListener(listener);
            }
        });
    }

    /**
     * Returns false instead of throwing when the check fails with any exception. Only a granted
     * result is logged.
     */
    private static boolean checkSubscribePermission() {
        try {
            boolean hasPermission = Application.getInstance().checkSelfPermission("android.permission.SUBSCRIBE_TO_KEYGUARD_LOCKED_STATE")
                    == PackageManager.PERMISSION_GRANTED;
            if (hasPermission) {
                Log.d(TAG, "Successfully obtained SUBSCRIBE_TO_KEYGUARD_LOCKED_STATE permission");
            }
            return hasPermission;
        } catch (Exception e) {
            Log.e(TAG, "Failed to check permission", e);
            return false;
        }
    }

    public boolean isKeyguardLocked() {
        // Falls back to a direct KeyguardManager query until registration has chosen the listener
        // route, including before the background task has run.
        return mIsUseKeyguardStateListener ? mIsKeyguardLocked : getKeyguardManager().isKeyguardLocked();
    }
}
