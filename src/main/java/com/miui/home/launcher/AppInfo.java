/*
 * Builds an app entry from a LauncherActivityInfo: the component, a launcher intent, the label
 * used as both title and label, the first install time, the installer package, a retained mark for
 * system apps, and an optional quiet-user flag. Launch count, last use, load time, icon colour
 * type and category ids are held in fields for other code to set. When the entry is saved,
 * launchCount is written after the base fields. makeShortcut copies the intent, texts, user, item
 * type and icon into a new ShortcutInfo.
 */
package com.miui.home.launcher;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.os.UserHandle;

import com.miui.home.data.ComponentKey;
import com.miui.home.data.IAppInfo;
import com.miui.home.data.IItemInfo;
import com.miui.home.isolate.security.PackageAndUser;
import com.miui.home.isolate.security.SecurityHide;

import java.util.HashSet;

/**
 * An installed app's launchable activity, as listed in all apps and placed on the home screen:
 * its component, categories and usage.
 */
public class AppInfo extends ShortcutInfo implements IAppInfo, BaseAppInfo {
    /** Runtime flag: the app's user profile is paused (quiet mode). */
    public static final int FLAG_DISABLED_QUIET_USER = 8;

    /**
     * Null only for entries made with the no-argument constructor; getComponentName then falls
     * back to the base class.
     */
    public ComponentName componentName;
    private HashSet<Integer> mCategories = new HashSet<>();
    private int mAppLaunchCount;
    private long mLastTimeUsed;
    private long mLoadTime;
    private long mFirstInstallTime;
    private int mIconColorType;

    public AppInfo() {
        itemType = 0;
    }

    public AppInfo(Context context, LauncherActivityInfo info, UserHandle user) {
        // Delegates with quiet mode off, so this path never sets FLAG_DISABLED_QUIET_USER.
        this(info, user, false);
    }

    public AppInfo(LauncherActivityInfo info, UserHandle user, boolean quietModeEnabled) {
        this();
        componentName = info.getComponentName();
        this.user = user;
        container = -1;
        mIntent = makeLaunchIntent(componentName);
        resetTitle(info, user);
        mFirstInstallTime = info.getFirstInstallTime();
        // A system app can't be uninstalled from the home screen; it may only be hidden.
        setRetained((info.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) != 0);
        if (quietModeEnabled) {
            // The flag is OR-ed in, so runtime flags that are already set are kept.
            runtimeStatusFlags |= FLAG_DISABLED_QUIET_USER;
        }
        updateInstallSourceInfo(info);
    }

    public static Intent makeLaunchIntent(ComponentName cn) {
        // NEW_TASK lets the intent start from any context. RESET_TASK_IF_NEEDED resets an existing
        // task of the app, as a launcher start does.
        return new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(cn)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }

    @Override
    public void resetTitle(LauncherActivityInfo appInfo, UserHandle user) {
        CharSequence label = appInfo.getLabel();
        setTitle(label);
        setLabel(label);
    }

    /** The app's label as a string (the callers keep the old spelling). */
    public String getLable() {
        // Prefers the label, then the title, then the empty string, so the result is never null.
        CharSequence label = getLabel() != null ? getLabel() : getTitle();
        return label == null ? "" : label.toString();
    }

    @Override
    public ComponentName getComponentName() {
        // A component set here takes precedence; otherwise the base class's is used. That may be
        // null, which is why the two getters below check for it.
        return componentName != null ? componentName : super.getComponentName();
    }

    @Override
    public String getPackageName() {
        ComponentName cn = getComponentName();
        return cn == null ? null : cn.getPackageName();
    }

    @Override
    public String getClassName() {
        ComponentName cn = getComponentName();
        return cn == null ? null : cn.getClassName();
    }

    @Override
    public boolean isSecurityHided() {
        // Looked up for the package and user on each call, with no cached result.
        return SecurityHide.isSecurityHided(new PackageAndUser(getPackageName(), user));
    }

    public boolean isHideApp() {
        return com.miui.home.model.api.LauncherHideApp.INSTANCE.isHideApp(toComponentKey());
    }

    /** Installed within the last day and not launched since. */
    public boolean isNewInstalled() {
        // Both conditions must hold. An app installed at 10:00 and not yet opened counts as new
        // until 10:00 the next day, 86,400,000 ms later. A launch count above zero ends it at
        // once.
        return mAppLaunchCount == 0
                && System.currentTimeMillis() - mFirstInstallTime < 24L * 60 * 60 * 1000;
    }

    public int getAppLaunchCount() {
        return mAppLaunchCount;
    }

    public long getFirstInstallTime() {
        return mFirstInstallTime;
    }

    @Override
    public void setAppLaunchCount(int appLaunchCount) {
        mAppLaunchCount = appLaunchCount;
    }

    @Override
    public void setLoadTime(long loadTime) {
        mLoadTime = loadTime;
    }

    public long getLastTimeUsed() {
        return mLastTimeUsed;
    }

    @Override
    public void setLastTimeUsed(long lastTimeUsed) {
        mLastTimeUsed = lastTimeUsed;
    }

    public int getIconColorType() {
        return mIconColorType;
    }

    public void setIconColorType(int iconColorType) {
        mIconColorType = iconColorType;
    }

    @Override
    public void addCategory(int categoryId) {
        mCategories.add(categoryId);
    }

    public void removeCategory(int categoryId) {
        mCategories.remove(categoryId);
    }

    @Override
    public HashSet<Integer> getCategories() {
        return mCategories;
    }

    @Override
    public void setCategories(HashSet<Integer> categoryIds) {
        // A null set becomes a new empty set, so addCategory never meets null. A passed set is
        // kept as it is, not copied, so the caller's later changes to it show here.
        mCategories = categoryIds == null ? new HashSet<>() : categoryIds;
    }

    @Override
    public ComponentKey toComponentKey() {
        return new ComponentKey(getComponentName(), user);
    }

    @Override
    public void updateInstallSourceInfo(LauncherActivityInfo appInfo) {
        // The installer is read once, for the activity's package. A later change is seen only when
        // this is called again.
        setInstallerPackageName(readInstallerPackageName(appInfo.getComponentName().getPackageName()));
    }

    @Override
    public void copyPosition(IItemInfo itemInfo) {
        super.copyPosition(itemInfo);
    }

    @Override
    public void setInfos(long screenId, int cellX, int cellY, int spanX, int spanY) {
        this.screenId = screenId;
        this.cellX = cellX;
        this.cellY = cellY;
        this.spanX = spanX;
        this.spanY = spanY;
    }

    @Override
    public void onAddToDatabase(Context context, ContentValues values) {
        // Base fields are written first. If they include a launchCount key, the put here replaces
        // it.
        super.onAddToDatabase(context, values);
        values.put("launchCount", mAppLaunchCount);
    }

    /** A home-screen shortcut for this app, at no position yet. */
    @Override
    public ShortcutInfo makeShortcut() {
        ShortcutInfo info = new ShortcutInfo();
        // The new shortcut gets a copy of the intent, so changing its intent leaves this app's
        // intent unchanged.
        info.mIntent = new Intent(mIntent);
        info.setTitle(getTitle());
        info.setLabel(getLabel());
        info.user = user;
        info.itemType = itemType;
        info.setIconDrawable(getIconDrawable());
        return info;
    }
}
