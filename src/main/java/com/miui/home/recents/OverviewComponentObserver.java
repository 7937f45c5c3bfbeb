/*
 * Decides whether recents is shown inside this launcher or in a separate RecentsActivity,
 * depending on which app is the default home. A lazily created singleton resolves this package's
 * own home activity once. It then recomputes the home and overview intents, the matching
 * ActivityControlHelper and the same-app flag each time updateOverviewTargets runs.
 * Preferred-activity broadcasts, and package events of the current foreign home app, re-run that
 * update on the background thread. While another app is home, a second receiver is kept registered
 * for that app's package, and a lock guards its registration.
 */
package com.miui.home.recents;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.util.Log;
import android.util.SparseIntArray;

import com.miui.home.launcher.Application;
import com.miui.home.launcher.common.BackgroundThread;
import com.miui.home.launcher.common.Utilities;

public final class OverviewComponentObserver {
    /**
     * Volatile so the double-checked locking in getInstance never publishes a half-built instance
     * to another thread.
     */
    private static volatile OverviewComponentObserver INSTANCE;
    private ActivityControlHelper mActivityControlHelper;
    private final Context mContext;
    private Intent mHomeIntent;
    private boolean mIsHomeAndOverviewSame;
    private final ComponentName mMyHomeComponent;
    private Intent mOverviewIntent;
    /**
     * Package the other-home receiver is registered for; null means that receiver is not
     * registered, so it is never unregistered twice.
     */
    private String mUpdateRegisteredPackage;
    private final BroadcastReceiver mUserPreferenceChangeReceiver = new OverviewComponentObserver$1(this);
    private final BroadcastReceiver mOtherHomeAppUpdateReceiver = new OverviewComponentObserver$2(this);
    private final Object mOtherHomeAppUpdateReceiverRegisterLock = new Object();
    /**
     * Maps a component's hashCode to the configChanges bits its activity declares; only this
     * package's home entry is ever added.
     */
    private final SparseIntArray mConfigChangesMap = new SparseIntArray();

    private OverviewComponentObserver(Context context) {
        this.mContext = context;
        // Resolution is limited to this package, so the constructor requires that the package
        // declares a HOME activity; otherwise resolveInfo is null and the next line throws.
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(new Intent("android.intent.action.MAIN").addCategory("android.intent.category.HOME").setPackage(this.mContext.getPackageName()), 0);
        this.mMyHomeComponent = new ComponentName(context.getPackageName(), resolveInfo.activityInfo.name);
        this.mConfigChangesMap.append(this.mMyHomeComponent.hashCode(), resolveInfo.activityInfo.configChanges);
        this.mContext.registerReceiver(this.mUserPreferenceChangeReceiver, new IntentFilter("android.intent.action.ACTION_PREFERRED_ACTIVITY_CHANGED"));
        updateOverviewTargets();
    }

    public static OverviewComponentObserver getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (OverviewComponentObserver.class) {
                if (INSTANCE == null) {
                    // Only the application context is kept, so the singleton never holds on to a
                    // caller's activity.
                    INSTANCE = new OverviewComponentObserver(context.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    public void updateOverviewTargets() {
        String category;
        ComponentName defaultHome;
        ComponentName myHomeComponent = this.mMyHomeComponent;
        ResolveInfo defaultHomeResolveInfo = Utilities.getDefaultHomeResolveInfo(this.mContext);
        // With no resolvable default home, this launcher is treated as the default.
        if (defaultHomeResolveInfo == null || defaultHomeResolveInfo.activityInfo == null) {
            defaultHome = myHomeComponent;
        } else {
            defaultHome = new ComponentName(defaultHomeResolveInfo.activityInfo.packageName, defaultHomeResolveInfo.activityInfo.name);
        }
        Log.e("OverviewComponentObserver", "updateOverviewTargets: defaultHome=" + defaultHome);
        ComponentName overviewComponent = null;
        // Cleared first so that only the foreign-home branch sets an explicit home intent;
        // otherwise the last step reuses the overview intent.
        this.mHomeIntent = null;
        if (defaultHome == null || this.mMyHomeComponent.equals(defaultHome)) {
            overviewComponent = this.mMyHomeComponent;
            this.mActivityControlHelper = new LauncherActivityControllerHelper();
            this.mIsHomeAndOverviewSame = true;
            category = "android.intent.category.HOME";
            // This launcher is home, so no foreign package needs watching; any earlier
            // registration is dropped and the marker reset.
            synchronized (this.mOtherHomeAppUpdateReceiverRegisterLock) {
                if (this.mUpdateRegisteredPackage != null) {
                    this.mContext.unregisterReceiver(this.mOtherHomeAppUpdateReceiver);
                    this.mUpdateRegisteredPackage = null;
                }
            }
        } else {
            // Another app is home: recents runs in this package's RecentsActivity under the
            // DEFAULT category, while home intents target the foreign component.
            overviewComponent = new ComponentName(this.mContext, RecentsActivity.class);
            this.mActivityControlHelper = new FallbackActivityControllerHelper();
            this.mIsHomeAndOverviewSame = false;
            category = "android.intent.category.DEFAULT";
            this.mHomeIntent = new Intent("android.intent.action.MAIN").addCategory("android.intent.category.HOME").setComponent(defaultHome);
            // The receiver is re-registered only when the home package changes. For example, two
            // updates that both resolve the same foreign package register it once.
            if (!defaultHome.getPackageName().equals(this.mUpdateRegisteredPackage)) {
                synchronized (this.mOtherHomeAppUpdateReceiverRegisterLock) {
                    if (this.mUpdateRegisteredPackage != null) {
                        this.mContext.unregisterReceiver(this.mOtherHomeAppUpdateReceiver);
                    }
                    this.mUpdateRegisteredPackage = defaultHome.getPackageName();
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
                    intentFilter.addAction("android.intent.action.PACKAGE_CHANGED");
                    intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
                    intentFilter.addDataScheme("package");
                    // A type of 0 is PatternMatcher.PATTERN_LITERAL, so only package events for
                    // exactly this name match.
                    intentFilter.addDataSchemeSpecificPart(this.mUpdateRegisteredPackage, 0);
                    this.mContext.registerReceiver(this.mOtherHomeAppUpdateReceiver, intentFilter);
                }
            }
        }
        BaseRecentsImpl recentsImpl = Application.getLauncherApplication().getRecentsImpl();
        if (recentsImpl != null) {
            recentsImpl.setIsUseMiuiHomeAsDefaultHome(this.mIsHomeAndOverviewSame);
        }
        this.mOverviewIntent = new Intent(Intent.ACTION_MAIN).addCategory(category).setComponent(overviewComponent).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // When this launcher is home, the home and overview intents are the same object.
        if (this.mHomeIntent == null) {
            this.mHomeIntent = this.mOverviewIntent;
        }
    }

    public void updateOverviewTargetsPost() {
        // Receivers call this, so the package-manager queries and receiver re-registration run off
        // the thread that delivers the broadcast.
        BackgroundThread.getHandler().post(this::updateOverviewTargets);
    }

    public Intent getOverviewIntent() {
        return this.mOverviewIntent;
    }

    public Intent getHomeIntent() {
        return this.mHomeIntent;
    }

    public String getHomePackageName() {
        // Null until an update has run or if the home intent has no explicit component.
        if (getHomeIntent() == null || getHomeIntent().getComponent() == null) {
            return null;
        }
        return getHomeIntent().getComponent().getPackageName();
    }

    public ComponentName getMyHomeComponent() {
        return this.mMyHomeComponent;
    }

    boolean canHandleConfigChanges(ComponentName componentName, int configChanges) {
        // Orientation together with screen size changes are always handled.
        if ((configChanges & 1152) == 1152) {
            return true;
        }
        // An unknown component reads 0 and is rejected. Example: handled 0x4A0 and request 0x20
        // give ~0x4A0 & 0x20 = 0, so true; request 0x1 leaves bit 1, so false.
        int handledChanges = this.mConfigChangesMap.get(componentName.hashCode());
        return handledChanges != 0 && (~handledChanges & configChanges) == 0;
    }

    public boolean isHomeAndOverviewSame() {
        return this.mIsHomeAndOverviewSame;
    }

    public ActivityControlHelper getActivityControlHelper() {
        return this.mActivityControlHelper;
    }

    public void onDestroy() {
    }
}
