/*
 * Acts as the launcher's single entry point for Finder: it decides whether this device and its
 * installed packages support Finder, keeps the server-side Finder config in sync, opens the Finder
 * page and binds its keep-alive service. onApplicationCreate must run first, because the validity
 * checks read the device fields and the Application it stores, and the device check caches its
 * answer on the first call. Heavy work such as provider calls runs on
 * GlobalExecutors.THREAD_POOL_IO, and UI work is posted back through MAIN_EXECUTOR. Validity
 * results are cached in static volatile fields and are reset only in part when a relevant package
 * changes.
 */
package com.mi.appfinder.launcher;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import android.annotation.IntDef;
import androidx.annotation.Nullable;

import com.mi.appfinder.launcher.firebase.FirebaseManager;
import com.mi.appfinder.launcher.globalsearch.FinderGlobalSearchUtil;
import com.mi.appfinder.launcher.privacy.IGlobalEncryptController;
import com.mi.appfinder.launcher.storage.preference.FinderConfig;
import com.mi.appfinder.launcher.storage.settings.FinderGlobalConfig;
import com.mi.appfinder.launcher.thread.GlobalExecutors;
import com.mi.appfinder.launcher.utils.AppInfoUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class FinderController {

    /**
     * Delegates to the encryption controller passed to onApplicationCreate; it returns "" before
     * that call or when null was passed.
     */
    public String getPrivacyHost(@Nullable String mapKey, @Nullable String originHost) {
        if (mGlobalEncryptController != null) {
            return mGlobalEncryptController.getGlobalPrivacyHost(mapKey, originHost);
        }
        return "";
    }

    /**
     * Source-only IntDef, so it limits the deviceType argument to the three Constant codes at lint
     * time and has no effect at runtime.
     */
    @IntDef(prefix = {"DEVICE_TYPE_"}, value = {
            Constant.DEVICE_TYPE_PHONE,
            Constant.DEVICE_TYPE_PAD,
            Constant.DEVICE_TYPE_FOLD})
    @Retention(RetentionPolicy.SOURCE)
    public @interface DeviceType {
    }

    private static volatile FinderController instance;
    private IGlobalEncryptController mGlobalEncryptController;
    /**
     * Kept in a static field so the observer can unregister itself from inside onChange once
     * provisioning is done.
     */
    private static ContentObserver mDeviceProvisionedObserver;
    private static final String TAG = "HomeFinderController";

    private static final String ACTION_START_ACTIVITY_APPFINDER = "com.mi.appfinder.intent.action.START_MASK_ACTIVITY";

    /**
     * null means not looked up yet, and "" means neither minus-screen package is installed.
     */
    private static volatile String mMinusScreenPackage = null;
    /**
     * The int caches use -1 for not computed, 0 for false and 1 for true; this one is never reset,
     * so its first answer holds for the whole process.
     */
    private static volatile int mDeviceValid = -1;
    /**
     * Reset to -1 in handleFinderPackageChanged so the next check queries PackageManager again.
     */
    private static volatile int mFinderAppValid = -1;
    /**
     * Holds the feature code read from the provider package's metadata, or 0 when it is missing;
     * -1 forces a read.
     */
    private static volatile int mFinderFeatureCode = -1;

    private Application mApplication;
    private int mDeviceType;

    private boolean mIsInternationalBuild;

    private boolean mIsTablet;

    private boolean mIsHighEndDevice;

    private boolean mDebug;

    private FinderController() {

    }

    /**
     * Uses double-checked locking; the volatile instance makes sure other threads never see a
     * partly built object.
     */
    public static FinderController getInstance() {
        if (instance == null) {
            synchronized (FinderController.class) {
                if (instance == null) {
                    instance = new FinderController();
                }
            }
        }
        return instance;
    }

    public Application getApplication() {
        return mApplication;
    }

    public boolean isTablet() {
        return mDeviceType == Constant.DEVICE_TYPE_PAD;
    }

    public boolean isFold() {
        return mDeviceType == Constant.DEVICE_TYPE_FOLD;
    }

    public boolean isInternationalBuild() {
        return mIsInternationalBuild;
    }

    public boolean isHighEndDevice() {
        return mIsHighEndDevice;
    }

    /**
     * True when the remote config could not be synced, because the user was locked or the fetch
     * failed; onLauncherAsyncStart retries while it stays true.
     */
    private static volatile boolean needSyncConfig = false;
    /**
     * Gates the launcher callbacks, so nothing syncs or binds until setup has finished.
     */
    private static volatile boolean isDeviceProvisioned = false;

    /**
     * The fields are assigned before isDeviceValid() is called, because that call caches its
     * result from mDeviceType and mIsInternationalBuild; on an invalid device neither init nor the
     * callback runs.
     */
    public void onApplicationCreate(Application application, @DeviceType int deviceType, boolean isHighEndDevice, boolean internationalBuild, boolean isRecommendAppEnable, @Nullable Runnable providerInitializedCallback, IGlobalEncryptController globalEncryptController) {
        mApplication = application;
        mDeviceType = deviceType;
        mIsHighEndDevice = isHighEndDevice;
        mIsInternationalBuild = internationalBuild;
        mGlobalEncryptController = globalEncryptController;

        if (!isDeviceValid()) {
            return;
        }

        // check device provisioned
        if (AppInfoUtils.isProvisioned(application)) {
            // On an already provisioned device, initialization and the callback run synchronously
            // on this thread.
            Log.i(TAG, "device provisioned");
            isDeviceProvisioned = true;
            initHomeFinder(isRecommendAppEnable);
            if (providerInitializedCallback != null) {
                providerInitializedCallback.run();
            }

        } else {
            // Otherwise the work waits until the DEVICE_PROVISIONED setting changes; onChange runs
            // on the main looper and checks the real provisioning state, since a change alone does
            // not mean the device is provisioned.
            mDeviceProvisionedObserver = new ContentObserver(new Handler(application.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    Log.i(TAG, "provision changes to " + selfChange);
                    if (AppInfoUtils.isProvisioned(application)) {
                        // Set before initHomeFinder, so initRecommendConfig, which runs inside it,
                        // sees the device as provisioned.
                        isDeviceProvisioned = true;
                        initHomeFinder(isRecommendAppEnable);
                        if (providerInitializedCallback != null) {
                            providerInitializedCallback.run();
                        }
                        // Unregistering stops further callbacks after the first successful
                        // initialization.
                        application.getContentResolver().unregisterContentObserver(mDeviceProvisionedObserver);
                    }
                }
            };
            application.getContentResolver().registerContentObserver(
                    Settings.Global.getUriFor(Settings.Global.DEVICE_PROVISIONED), true, mDeviceProvisionedObserver);
            Log.i(TAG, "register provision observer");
        }
    }

    private void initHomeFinder(boolean isRecommendAppEnable) {
        Log.i(TAG, "home finder init");


        // The remote config is fetched on the IO pool; while the user is still locked no fetch is
        // tried, and needSyncConfig is set so that onLauncherAsyncStart can retry later.
        GlobalExecutors.THREAD_POOL_IO.execute(() -> {
            if (!isUserUnlock()) {
                needSyncConfig = true;
            } else {
                needSyncConfig = !syncFinderRemoteConfig(false);
            }
        });
        FirebaseManager.initFirebase();
        // This depends on isDeviceProvisioned already being true, which both callers set
        // beforehand.
        initRecommendConfig(isRecommendAppEnable);

    }

    public void onLauncherAsyncStart(boolean serviceRequired) {
        if (!isDeviceValid()) {
            return;
        }

        if (!isDeviceProvisioned) {
            return;
        }

        // The retry calls the provider on the calling thread and keeps needSyncConfig true until a
        // fetch gets a non-null reply.
        if (needSyncConfig && isUserUnlock()) {
            needSyncConfig = !syncFinderRemoteConfig(false);
        }

        // start service
        if (isFinderAppValid() || !serviceRequired) {
            // The service is bound when AppFinder itself is installed, or whenever the caller does
            // not require the service; bindVaultService still applies its own checks.
            bindVaultService();
        }
    }

    /**
     * Does nothing, and does not invoke the callback, when quick search is disabled; in query mode
     * it opens the page directly, and otherwise checkGuide decides.
     */
    public void onSwipeToAllApps(Activity activity, int dark, int background, int alpha, int column, Callback callback) {
        if (!isDeviceValid()) {
            return;
        }

        // Guards against starting an activity from one that is closing or already gone.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        Log.d(TAG, "swipe to drawer..");
        if (FinderGlobalConfig.isSettingQuickSearchEnable()) {
            if (FinderGlobalConfig.isSettingFinderQueryMode()) {
                startFinderPage(activity, false, dark, background, alpha, column);
            } else {
                checkGuide(activity, dark, background, alpha, column, callback);
            }
        }
    }

    public void onObtainLauncherEtFocusInFinderMode(Activity activity, int dark, int background, int alpha, int column) {
        if (!isDeviceValid()) {
            return;
        }
        Log.d(TAG, "click search box..");
        // No activity check is made here; a null activity makes startActivityBySafe return false.
        startFinderPage(activity, true, dark, background, alpha, column);
    }


    /**
     * The search settings update runs for every package, even when the validity gates make
     * handleFinderPackageChanged return early.
     */
    public void onPackageChanged(String action, String packageName) {
        handleFinderPackageChanged(action, packageName);

        // update search config
        FinderGlobalSearchUtil.updateSettings(packageName);

    }

    /**
     * Stops overlapping refetches; set on the calling thread and cleared on the IO thread once the
     * sync has finished.
     */
    private static volatile boolean isFetching = false;

    private void handleFinderPackageChanged(String action, String packageName) {
        if (!isDeviceValid()) {
            return;
        }

        if (!isDeviceProvisioned) {
            return;
        }

        if (isFetching) {
            return;
        }


        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        // Only react to changes of the Finder app or the package currently providing Finder
        if (Constant.PACKAGE_APPFINDER.equals(packageName) || packageName.equals(getValidPackageName())) {
            // The match against getValidPackageName() uses the caches from before the reset below,
            // so it catches the package that was providing Finder until now.
            Log.d(TAG, "onPackageChanged fetching: " + packageName + ", action: " + action);
            isFetching = true;
            // Clearing these caches makes the next checks re-query PackageManager, for example
            // after AppFinder is installed or removed.
            mFinderAppValid = -1;
            mMinusScreenPackage = null;
            mFinderFeatureCode = -1;
            // Re-reads the metadata right away, and when the new package lacks the feature code,
            // UI support is turned off before the asynchronous sync runs.
            if (!isAppFeatureValid(true)) {
                FinderConfig.setFinderUIConfigSupport(false, true);
            }
            GlobalExecutors.THREAD_POOL_IO.execute(() -> {
                FinderContentProviderHelper.mContentUriFinderUi = null;
                syncFinderRemoteConfig(true);
                // syncFinderRemoteConfig catches provider exceptions itself, so this line runs
                // even when the fetch fails.
                isFetching = false;
            });
        }
    }

    /**
     * The checks run in this order: device, then package, then metadata; the package check passes
     * when either AppFinder or a minus-screen package is installed.
     */
    private boolean isFinderValid() {
        if (!isDeviceValid()) {
            Log.d(TAG, "Finder not support for device invalid");
            return false;
        }
        if (!isFinderAppValid() && TextUtils.isEmpty(getMinusScreenPackage())) {
            Log.d(TAG, "Finder not support for package invalid");
            return false;
        }
        if (!isAppFeatureValid(false)) {
            Log.d(TAG, "Finder not support for meta data invalid");
            return false;
        }
        return true;
    }

    /**
     * Requires both local support (device, package and metadata) and the drawer flag last stored
     * from the server config.
     */
    public boolean isFinderDrawerSupport() {
        if (!isFinderValid()) {
            return false;
        }

        boolean config = FinderConfig.isFinderUIConfigSupport();
        Log.d(TAG, "FinderDrawer config support: " + config);

        return config;
    }

    /**
     * Computed once; for example a tablet gives 0, a domestic phone gives 0, and an international
     * phone or fold gives 1.
     */
    public boolean isDeviceValid() {
        if (mDeviceValid == -1) {
            if (isTablet()) {
                Log.d(TAG, "Tablet device.");
                mDeviceValid = 0;
            } else if (!isInternationalBuild()) {
                Log.d(TAG, "Domestic build.");
                mDeviceValid = 0;
            } else {
                mDeviceValid = 1;
            }
        }
        return mDeviceValid == 1;
    }

    /**
     * Prefers AppFinder and falls back to the minus-screen package; the result is "" when neither
     * is installed or the device is invalid.
     */
    public String getValidPackageName() {

        return isFinderAppValid() ? Constant.PACKAGE_APPFINDER : getMinusScreenPackage();
    }

    public boolean isFinderAppValid() {
        if (!isDeviceValid()) {
            return false;
        }

        // A NameNotFoundException from getPackageInfo is the "not installed" signal, and it is
        // cached as 0.
        if (mFinderAppValid == -1) {
            PackageManager pm = getApplication().getPackageManager();
            try {
                pm.getPackageInfo(Constant.PACKAGE_APPFINDER, 0);
                mFinderAppValid = 1;
            } catch (PackageManager.NameNotFoundException e) {
                Log.d(TAG, "Package not fount", e);
                mFinderAppValid = 0;
            }
        }

        return mFinderAppValid == 1;
    }

    public String getMinusScreenPackage() {
        if (!isDeviceValid()) {
            return "";
        }
        // The new package name is tried before the old one, and "" is cached when neither exists,
        // so the lookup is not repeated.
        if (mMinusScreenPackage == null) {
            PackageManager pm = getApplication().getPackageManager();
            PackageInfo pi = null;
            try {
                pi = pm.getPackageInfo(Constant.PACKAGE_MINUSCREEN, 0);
                mMinusScreenPackage = pi.packageName;
            } catch (PackageManager.NameNotFoundException e) {
                Log.w(TAG, "Package not fount", e);
                try {
                    pi = pm.getPackageInfo(Constant.PACKAGE_MINUSCREEN_OLD, 0);
                    mMinusScreenPackage = pi.packageName;
                } catch (PackageManager.NameNotFoundException exception) {
                    Log.w(TAG, "package not fount", exception);
                    mMinusScreenPackage = "";
                }
            }
        }

        return mMinusScreenPackage;
    }

    private boolean isAppFeatureValid(boolean forceFetch) {
        if (forceFetch || mFinderFeatureCode == -1) {
            try {
                ApplicationInfo info = getApplication().getPackageManager().getApplicationInfo(getValidPackageName(), PackageManager.GET_META_DATA);
                // A missing metadata bundle or key counts as 0; any code at or above
                // VALUE_METADATA_APPFINDER_CODE_BASE (1) passes.
                mFinderFeatureCode = info.metaData != null ? info.metaData.getInt(KEY_METADATA_APPFINDER_CODE, 0) : 0;
                Log.d(TAG, "get meta data = " + mFinderFeatureCode);

            } catch (PackageManager.NameNotFoundException e) {
                mFinderFeatureCode = 0;
                Log.e(TAG, "get meta data exception: ", e);
            }
        }
        return mFinderFeatureCode >= VALUE_METADATA_APPFINDER_CODE_BASE;
    }

    private static final int VALUE_METADATA_APPFINDER_CODE_BASE = 1;
    private static final String KEY_METADATA_APPFINDER_CODE = "app.finder.ui.code";

    private static final String KEY_FOCUS = "key_focus";
    private static final String KEY_DARK = "key_dark";
    private static final String KEY_BACKGROUND = "key_background";
    private static final String KEY_SPAN = "key_span";
    private static final String KEY_ALPHA = "key_alpha";


    /**
     * Packs the launcher's visual state into extras for the Finder activity; the column count
     * travels under KEY_SPAN.
     */
    private void startFinderPage(Activity activity, boolean focus, int dark, int background, int alpha, int column) {
        Intent intent = new Intent(ACTION_START_ACTIVITY_APPFINDER);
        intent.putExtra(KEY_FOCUS, focus);
        intent.putExtra(KEY_DARK, dark);
        intent.putExtra(KEY_BACKGROUND, background);
        intent.putExtra(KEY_SPAN, column);
        intent.putExtra(KEY_ALPHA, alpha);
        // Restricting the intent to the valid package means only that package's activity can
        // resolve the action.
        intent.setPackage(getValidPackageName());
        // NEW_TASK together with CLEAR_TASK starts the Finder page in a fresh task, replacing any
        // task it already had.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityBySafe(activity, intent);
    }

    /**
     * Writes the launcher's recommend-app default only when the global setting is unset (-1) or
     * the migration flag is missing; once the flag is set, later launches leave the stored value
     * alone.
     */
    private void initRecommendConfig(boolean isRecommendAppEnable) {
        if (!isDeviceValid()) {
            return;
        }

        if (!isDeviceProvisioned) {
            return;
        }


        // Init recommend config if it has not been set or migrated yet.
        if (FinderGlobalConfig.getSettingRecommendAppEnable() == -1 || !FinderConfig.isRecommendAppMigrate()) {
            FinderGlobalConfig.setSettingRecommendAppEnable(isRecommendAppEnable);
            FinderConfig.setRecommendAppMigrate(true);
            Log.d(TAG, "initRecommendConfig: " + isRecommendAppEnable);
        }
    }

    /**
     * Binds only when the server config enabled the alive service and Finder is valid; getService
     * reuses one connection per package, so repeated calls do not rebind.
     */
    private void bindVaultService() {
        if (!FinderConfig.isFinderUIConfigAliveServiceEnable()) {
            return;
        }
        if (!isFinderValid()) {
            return;
        }
        String packageName = getValidPackageName();

        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        FinderClientConnection.getService(getApplication(), packageName).connect();
    }

    public boolean startActivityBySafe(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        try {
            // Resolving first avoids ActivityNotFoundException when the package has no matching
            // activity.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
                return true;
            } else {
                // If the stored config claims support but no page resolves, the config is
                // refetched in the background so the stored flag can be corrected.
                if (FinderConfig.isFinderUIConfigSupport()) {
                    Log.e(TAG, "support while cannot found Finder page");
                    GlobalExecutors.THREAD_POOL_IO.execute(() -> syncFinderRemoteConfig(false));
                }
            }
        } catch (Throwable e) {
            Log.w(TAG, "Finder page not fount", e);
        }
        return false;
    }

    /**
     * Starts at -1 so the first swipe always queries the provider.
     */
    private static long mLastGuideCheck = -1L;

    private void checkGuide(Activity activity, int dark, int background, int alpha, int column, Callback callback) {
        // query the guide state at most once every 6 hours
        if (System.currentTimeMillis() - mLastGuideCheck < 6 * 3600 * 1000) {
            // 6 * 3600 * 1000 = 21,600,000 ms, which fits in an int; inside that window the call
            // only asks the launcher to focus its own search.
            if (callback != null) {
                callback.requestFocus();
            }
            return;
        }
        // The provider query runs on the IO pool; on an exception or a null reply, neither the
        // page opens nor the callback runs.
        GlobalExecutors.THREAD_POOL_IO.execute(() -> {
            Bundle result = null;
            try {
                result = FinderContentProviderHelper.getFinderGuideShowInfo(activity);
            } catch (Exception e) {
                Log.w(TAG, "get guide info via provider exception: ", e);
                return;
            }

            if (result == null) {
                return;
            }

            // A missing key reads as false, which leads to the callback path.
            final boolean guideShow = result.getBoolean(FinderContentProviderHelper.K_SHOW_GUIDE, false);
            if (guideShow) {
                GlobalExecutors.MAIN_EXECUTOR.execute(() -> {
                    startFinderPage(activity, false, dark, background, alpha, column);
                    Log.d(TAG, "checkGuide: start Finder page");
                });
            } else {
                if (callback != null) {
                    GlobalExecutors.MAIN_EXECUTOR.execute(callback::requestFocus);
                }
            }
            Log.d(TAG, "Provider result: guide show: " + guideShow);
        });
        // The timestamp is taken right after scheduling, so a query that fails still holds off the
        // next check for six hours.
        mLastGuideCheck = System.currentTimeMillis();
    }

    public interface Callback {
        void requestFocus();
    }

    /**
     * fetch finder config and return fetch result
     */
    private boolean syncFinderRemoteConfig(boolean isPackageChanged) {
        Bundle result = null;
        try {
            Bundle extras = new Bundle();
            boolean isShelfSupport = FinderGlobalSearchUtil.isSupportPullDownSearch();
            // Tells the provider whether pull-down search is supported, so the server config can
            // take it into account.
            extras.putBoolean("home_shelf_support", isShelfSupport);
            result = FinderContentProviderHelper.getFinderRemoteConfig(getApplication(), extras);
        } catch (Exception e) {
            Log.w(TAG, "get result via provider exception: ", e);
            return false;
        }
        // Returns true only for a non-null reply; a null from the helper (invalid device or no
        // package) counts as a failed sync, and missing keys store false.
        if (result != null) {
            final boolean finderDrawerEnable = result.getBoolean(FinderContentProviderHelper.K_FINDER_FINDER_ENABLE, false);
            final boolean serviceEnable = result.getBoolean(FinderContentProviderHelper.K_FINDER_ALIVE_SERVICE, false);
            FinderConfig.setFinderUIConfigSupport(finderDrawerEnable, isPackageChanged);
            FinderConfig.setFinderUIConfigAliveServiceEnable(serviceEnable);
            Log.d(TAG, "Provider result: finder drawer: " + finderDrawerEnable + " service: " + serviceEnable);

            return true;
        }
        return false;
    }


    private boolean isUserUnlock() {
        UserManager userManager = getApplication().getSystemService(UserManager.class);

        // A missing UserManager counts as locked, so the sync is deferred instead of being tried.
        boolean isUnlock = userManager != null && userManager.isUserUnlocked();
        Log.i(TAG, "User Unlock: " + isUnlock);
        return isUnlock;
    }

}
