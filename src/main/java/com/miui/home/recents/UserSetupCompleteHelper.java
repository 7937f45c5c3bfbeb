/*
 * Caches whether the secure user_setup_complete setting is nonzero, reading it lazily on the first
 * query and refreshing it through an optional content observer.
 */
package com.miui.home.recents;

import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

import com.miui.home.launcher.Application;

public class UserSetupCompleteHelper {

    private static boolean sUserSetupComplete;
    private static ContentObserver sUserSetupCompleteObserver;
    private static boolean sIsInit;

    public static void updateUserSetupComplete() {
        // Without an Application instance nothing is read and sIsInit stays false, so
        // isUserSetupComplete returns false and retries the read on its next call. A missing
        // setting counts as 0, meaning not complete.
        if (Application.getInstance() != null) {
            sUserSetupComplete = Settings.Secure.getInt(
                    Application.getInstance().getContentResolver(),
                    "user_setup_complete", 0) != 0;
            sIsInit = true;
        }
    }

    public static void regisUserSetupComplete(Handler handler) {
        // The observer is created once and calls back on the given handler's thread; without this
        // registration, the cached value never changes after the first read.
        if (sUserSetupCompleteObserver == null) {
            sUserSetupCompleteObserver = new ContentObserver(handler) {
                @Override
                public void onChange(boolean selfChange) {
                    updateUserSetupComplete();
                }
            };
        }
        Application.getInstance().getContentResolver().registerContentObserver(
                Settings.Secure.getUriFor("user_setup_complete"), false,
                sUserSetupCompleteObserver);
    }

    public static boolean isUserSetupComplete() {
        if (!sIsInit) {
            updateUserSetupComplete();
        }
        return sUserSetupComplete;
    }
}
