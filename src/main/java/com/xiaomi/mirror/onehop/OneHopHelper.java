/*
 * Listens for the one-hop share broadcast and passes valid ones to a caller's callback, choosing
 * which route the share takes. Registration runs on the main thread. It checks once whether the
 * Lyra package declares a version name in its metadata, then registers a high-priority receiver on
 * the application context. For each broadcast, the MISHARE route is used only when both this
 * device and the sender support Lyra, and then the share package's metadata flag must be true.
 * Otherwise the MIRROR route is used, and the mirror package's flag must be true. A missing device
 * type or an empty MAC drops the broadcast. If the callback returns true, the ordered broadcast is
 * aborted.
 */
package com.xiaomi.mirror.onehop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * 关于一碰投送说明：
 * 1.如果双方都是支持Lyra能力，则走Lyra
 * 2.如果仅有一方支持Lyra能力，则走MIUI+
 */
public class OneHopHelper {
    /**
     * These match the callback's boolean result: returning true makes the receiver abort the
     * broadcast.
     */
    public static final boolean ABORT_BROADCAST = true;
    public static final boolean NOT_ABORT_BROADCAST = false;

    /**
     * The receiver only ever reports MIRROR or MISHARE as sourceVersion.
     */
    public static final int ONE_HOP_VERSION_INVALID = -1;

    public static final int ONE_HOP_VERSION_MIRROR = 0;

    public static final int ONE_HOP_VERSION_MISHARE = 1;

    /**
     * The receiver only gets this action from senders holding PERMISSION_ONEHOP_MIRROR.
     */
    private static final String ACTION_ONEHOP_MIRROR = "com.miui.onehop.action.MIRROR";
    private static final String PERMISSION_ONEHOP_MIRROR = "com.miui.onehop.permission.MIRROR";
    private static final String EXTRA_DEVICE_TYPE = "_device_type";
    private static final String EXTRA_BT_MAC = "_bt_mac";
    private static final String EXTRA_ABILITY_LYRA = "_ability_lyra";

    /**
     * A high filter priority lets this receiver run early in the ordered broadcast, so it can
     * abort it before others see it.
     */
    private static final int FILESHARE_PRIORITY = 1000;
    private static final String LOG_TAG = "OneHopHelper";

    /**
     * The Lyra key is tested only for presence as a string; the other two keys are read as
     * booleans that default to false.
     */
    private static final String METADATA_KEY_LYRA = "com.xiaomi.continuity.VERSION_NAME";
    private static final String METADATA_KEY_MIRROR = "com.xiaomi.mirror.nfc";

    private static final String METADATA_KEY_MISHARE = "com.miui.mishare.connectivity.nfc";

    private static final String PACKAGE_LYRA = "com.xiaomi.mi_connect_service";
    private static final String PACKAGE_MIRROR = "com.xiaomi.mirror";

    private static final String PACKAGE_MISHARE = "com.miui.mishare.connectivity";
    /**
     * Computed on the first successful registration and reused afterwards, even if a later call
     * passes a different context.
     */
    private boolean mSelfIsSupportLyra = false;
    private boolean mHasInitialize = false;
    private BroadcastReceiver mOneHopShareReceiver;

    private static volatile OneHopHelper sManager;

    private OneHopHelper() {

    }

    /**
     * The instance is built when Holder is first loaded, on the first getInstance call; JVM class
     * initialisation makes this thread-safe.
     */
    public static class Holder {
        private static final OneHopHelper sInstance = new OneHopHelper();
    }

    public interface OneHopShareCallback {
        /**
         * Return true to consume the share, which aborts the broadcast; sourceVersion is
         * ONE_HOP_VERSION_MIRROR or ONE_HOP_VERSION_MISHARE.
         */
        boolean onOneHopShare(int deviceType, String macAddress, int sourceVersion);
    }

    /**
     * True only if the package is installed, has metadata, and the key is set to true; every other
     * case gives false.
     */
    private boolean checkAbilitySupport(Context context, String pkgName, String feature) {
        Bundle dstMetaData = getMetaData(context, pkgName);
        if (dstMetaData == null) {
            return false;
        }
        return dstMetaData.getBoolean(feature, false);
    }

    /**
     * Any string under the version key counts as support; its value is not checked.
     */
    private boolean checkIsSupportLyra(Context context) {
        Bundle lyraMetaData = getMetaData(context, PACKAGE_LYRA);
        if (lyraMetaData == null) {
            return false;
        }

        return lyraMetaData.getString(METADATA_KEY_LYRA, null) != null;
    }

    public static OneHopHelper getInstance() {
        return Holder.sInstance;
    }

    /**
     * Returns null when the package is not installed (logged as an error) or declares no metadata.
     */
    private Bundle getMetaData(Context context, String pckName) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo info = null;
        try {
            info = pm.getApplicationInfo(pckName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LOG_TAG, "name not found", e);
        }

        if (info != null) {
            return info.metaData;
        } else {
            return null;
        }
    }

    /**
     * 一碰投送广播接收
     * @param context context
     * @param callback callback
     */
    public void registerOneHopShareReceiver(Context context, OneHopShareCallback callback) {
        // Off the main thread the call does nothing except log a warning, so mOneHopShareReceiver
        // is only changed on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Log.w(LOG_TAG, "register oneHopShareReceiver must in mainThread");
            return;
        }

        if (!mHasInitialize) {
            mSelfIsSupportLyra = checkIsSupportLyra(context);
            mHasInitialize = true;
        }

        Log.d(LOG_TAG, "self is support lyra: " + mSelfIsSupportLyra);

        // Re-registering replaces the old receiver, so only one is ever active and only the latest
        // callback is served.
        if (mOneHopShareReceiver != null) {
            unregisterOneHopShareReceiver(context);
        }

        // Held weakly so the app-context receiver does not keep the callback alive; once it is
        // collected, broadcasts pass through unhandled and are not aborted.
        WeakReference<OneHopShareCallback> oneHopShareCallback = new WeakReference<>(callback);

        mOneHopShareReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (ACTION_ONEHOP_MIRROR.equals(intent.getAction())) {
                    // A missing extra gives -1, which the check below rejects.
                    int deviceType = intent.getIntExtra(EXTRA_DEVICE_TYPE, -1);
                    String btMac = intent.getStringExtra(EXTRA_BT_MAC);
                    boolean otherSupportLyra = intent.getBooleanExtra(EXTRA_ABILITY_LYRA, false);
                    int sourceVersion = ONE_HOP_VERSION_MIRROR;

                    Log.d(LOG_TAG, "mSelfIsSupportLyra: " + mSelfIsSupportLyra + ", abilityLyra: " + otherSupportLyra);

                    // Example: self supports Lyra but the sender does not, so the MIRROR route is
                    // taken and the mirror package's flag must be true.
                    if (mSelfIsSupportLyra && otherSupportLyra) {
                        if (!checkAbilitySupport(context, PACKAGE_MISHARE, METADATA_KEY_MISHARE)) {
                            Log.w(LOG_TAG, "mishare version not support one hop share");
                            return;
                        }

                        sourceVersion = ONE_HOP_VERSION_MISHARE;
                    } else {
                        if (!checkAbilitySupport(context, PACKAGE_MIRROR, METADATA_KEY_MIRROR)) {
                            Log.w(LOG_TAG, "miui plus version not support one hop share");
                            return;
                        }
                    }

                    // This runs after the route check, so an unsupported route returns first with
                    // its own warning.
                    if (deviceType < 0 || TextUtils.isEmpty(btMac)) {
                        Log.e(LOG_TAG, "OneHop receive, params is illegal: deviceType:" + deviceType + " btMac:" + btMac);
                        return;
                    }

                    if (oneHopShareCallback != null
                            && oneHopShareCallback.get() != null
                            && oneHopShareCallback.get().onOneHopShare(deviceType, btMac, sourceVersion)) {
                        abortBroadcast();
                    }
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.setPriority(FILESHARE_PRIORITY);
        intentFilter.addAction(ACTION_ONEHOP_MIRROR);

        // Registered on the application context so it outlives the caller; it is exported so other
        // apps can reach it, limited by the permission.
        context.getApplicationContext().registerReceiver(mOneHopShareReceiver, intentFilter, PERMISSION_ONEHOP_MIRROR, null, Context.RECEIVER_EXPORTED);
    }

    /**
     * Safe to call repeatedly: once the receiver is null, later calls do nothing.
     */
    public void unregisterOneHopShareReceiver(Context context) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Log.w(LOG_TAG, "unregister oneHopShareReceiver must in mainThread");
            return;
        }

        if (mOneHopShareReceiver != null) {
            context.getApplicationContext().unregisterReceiver(mOneHopShareReceiver);
            mOneHopShareReceiver = null;
        }
    }
}
