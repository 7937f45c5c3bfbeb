/*
 * Watches for app uninstalls and checks whether a package is installed. A static factory creates a
 * receiver for package-removed broadcasts and registers it with a package data scheme. onReceive
 * then hands each removed package name to the callback given at creation.
 */
package com.xiaomi.dist.handoff.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

public class PackageReceiver extends BroadcastReceiver {
    private static final String TAG = "PackageReceiver";

    interface Callback {
        void onPackageRemoved(String packageName);
    }

    private final Callback mCallback;

    /**
     * Returns null instead of throwing when registration fails, so callers must check the result.
     * The caller holds the returned receiver for any later unregistration.
     */
    static PackageReceiver registerPackageRemoveCallback(Context context, Callback callback) {
        try {
            PackageReceiver receiver = new PackageReceiver(callback);
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            // Package broadcasts carry a package: data URI, and a filter without a matching scheme
            // would not receive them.
            filter.addDataScheme("package");
            context.registerReceiver(receiver, filter);
            return receiver;
        } catch (Exception e) {
            Log.d(TAG, "register package remove callback failed", e);
            return null;
        }
    }

    static boolean checkPackageInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        try {
            // getPackageInfo throws when the package is absent, so reaching the return means the
            // package is installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            // ignored, ensure package existence
            return false;
        }
    }

    private PackageReceiver(Callback callback) {
        mCallback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        if (TextUtils.equals(intent.getAction(), Intent.ACTION_PACKAGE_REMOVED)) {
            // The scheme-specific part of the package: data URI is the bare package name.
            String packageName = intent.getData().getSchemeSpecificPart();
            Log.d(TAG, "package removed, packageName=%s", packageName);
            mCallback.onPackageRemoved(packageName);
        }
    }
}
