/*
 * Caches whether the platform privacy setting for one fixed package is enabled, and keeps that
 * cache current by watching a secure setting. One instance is created lazily through a static
 * holder class. register posts an unregister and then, on the background thread, registers the
 * content observer and reads the current value. Each change notification arrives on the
 * main-looper handler and posts a fresh read back to the background thread. getPrivacyPolicyAllow
 * returns the last value read, which stays false until the first read finishes.
 */
package com.miui.home.launcher.commercial.privacy;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import com.miui.home.launcher.Application;
import com.miui.home.launcher.MiuiHomeLog;
import com.miui.home.launcher.common.BackgroundThread;
import com.miui.launcher.utils.ReflectUtils;

public class PrivacyAuthorizationObserver {

    private static final String TAG = "PrivacyAuthorizationObserver";

    /**
     * volatile because background-thread tasks write this value while callers on other threads
     * read it through getPrivacyPolicyAllow.
     */
    private volatile boolean mPrivacyPolicyAllow = false;

    private final Handler mHandler = new Handler(Application.getLauncherApplication().getMainLooper());

    private PrivacyAuthorizationObserver() {
    }

    public static PrivacyAuthorizationObserver getInstance() {
        return PrivacyAuthorizationObserverHoler.INSTANCE;
    }

    private static class PrivacyAuthorizationObserverHoler {
        private static PrivacyAuthorizationObserver INSTANCE = new PrivacyAuthorizationObserver();
    }

    /**
     * Notifications are delivered through the main-looper handler, but the reflective read is
     * posted to the background thread so it stays off the main thread.
     */
    private ContentObserver mAuthorizeRecallObserver = new ContentObserver(mHandler) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            BackgroundThread.post(() -> {
                Application launcherApplication = Application.getLauncherApplication();
                mPrivacyPolicyAllow = isMiuiSettingsPrivacyEnabled(launcherApplication);
                MiuiHomeLog.log(TAG, " privacy_status msa ===>>>  " + mPrivacyPolicyAllow);
            });
        }
    };

    public void register(Context context) {
        // The unregister task is posted before the register task, so calling register again drops
        // the earlier registration of the same observer before adding it back.
        unregister(context);
        BackgroundThread.post(() -> {
            // The observer is registered before the cached value is read, so a change landing
            // between the two steps still triggers a fresh read.
            Uri uri = Settings.Secure.getUriFor("privacy_status_com.miui.msa.global");
            context.getContentResolver().registerContentObserver(uri, true, mAuthorizeRecallObserver);
            mPrivacyPolicyAllow = isMiuiSettingsPrivacyEnabled(context);
            MiuiHomeLog.log(TAG, "register");
        });
    }

    public void unregister(Context context) {
        BackgroundThread.post(() -> {
            context.getContentResolver().unregisterContentObserver(mAuthorizeRecallObserver);
            MiuiHomeLog.log(TAG, "unregister");
        });
    }

    public boolean getPrivacyPolicyAllow() {
        return mPrivacyPolicyAllow;
    }

    /**
     * Reads the setting by reflection, so this compiles without the platform class. If the lookup
     * or the call throws, the exception is only logged and the method returns false.
     */
    public static boolean isMiuiSettingsPrivacyEnabled(Context c) {
        MiuiHomeLog.log(TAG, "isMiuiSettingsPrivacyEnabled");
        boolean result = false;
        try {
            Class<?> miuiSettingsPrivacyClazz = Class.forName("android.provider.MiuiSettings$Privacy");
            result = ReflectUtils.callStaticMethod(miuiSettingsPrivacyClazz, boolean.class,
                    "isEnabled", new Class[] {Context.class, String.class},
                    c, "com.miui.msa.global");
            MiuiHomeLog.log(TAG, "result = " + result);
        } catch (Exception e) {
            MiuiHomeLog.log(TAG, e.toString());
        }
        return result;
    }
}
