/*
 * Keeps the apps in an insertion-ordered map keyed by each app's component key, so putting the
 * same key again replaces the entry but keeps its place. Each of setApps, addApps, updateApps and
 * removeApps changes the map, then calls notifyUpdate with a type constant and the apps involved.
 * notifyUpdate calls the listeners on a copy of the listener list, so a listener may unregister
 * during the callback. Separately, registered view groups of icons let updateTitleTip reach shown
 * icons. The queries by category, user and package scan the map.
 */
package com.miui.home.launcher.allapps;

import android.content.ComponentName;
import android.os.Process;
import android.os.UserHandle;
import android.view.View;
import android.view.ViewGroup;

import com.miui.home.common.iteminfo.ItemInfoMatcher;
import com.miui.home.data.ComponentKey;
import com.miui.home.data.IItemInfo;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.data.CategoryInfo;
import com.miui.home.model.core.LauncherCategory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

/**
 * Holds every app of the all apps list, keyed by component and user, and tells the listeners when
 * the set changes.
 */
public class AllAppsStore {
    /** Update type: apps were added. */
    public static final int UPDATE_TYPE_ADD = 0;
    /** Update type: the whole set was replaced or apps changed. */
    public static final int UPDATE_TYPE_UPDATE = 1;
    /** Update type: apps were removed. */
    public static final int UPDATE_TYPE_REMOVE = 2;

    /**
     * Package name that findMarketAppInfo looks for.
     */
    private static final String MARKET_PACKAGE = "com.xiaomi.market";

    /** Apps of a work profile (any user other than this process's). */
    public static final ItemInfoMatcher WORK_MATHER = new ItemInfoMatcher() {
        @Override
        public boolean matches(IItemInfo info, ComponentName component) {
            // Work means an AppInfo whose user differs from this process's user; other item types
            // never match, and the component argument is ignored.
            return info instanceof AppInfo && !Process.myUserHandle().equals(((AppInfo) info).user);
        }
    };

    /** Apps of this process's user. */
    public static final ItemInfoMatcher PERSONAL_MATCHER = new ItemInfoMatcher() {
        @Override
        public boolean matches(IItemInfo info, ComponentName component) {
            return info instanceof AppInfo && Process.myUserHandle().equals(((AppInfo) info).user);
        }
    };

    /** Told after every change of the app set. */
    public interface OnUpdateListener {
        void onAppsUpdated(int type, List<AppInfo> apps);
    }

    /**
     * Insertion order is kept, so a key that is put again keeps its first position.
     */
    private final LinkedHashMap<ComponentKey, AppInfo> mComponentToAppMap = new LinkedHashMap<>();
    private final List<OnUpdateListener> mUpdateListeners = new ArrayList<>();
    private final List<ViewGroup> mIconContainers = new ArrayList<>();
    /**
     * Only stored here; callers set and read it.
     */
    private String mLastLanguage;

    public Collection<AppInfo> getApps() {
        // Returns the map's live values view, not a copy: later changes show through it.
        return mComponentToAppMap.values();
    }

    /** The apps placed in the given category. */
    public List<AppInfo> getApps(int categoryId) {
        List<AppInfo> result = new ArrayList<>();
        for (AppInfo info : mComponentToAppMap.values()) {
            if (info.getCategories().contains(categoryId)) {
                result.add(info);
            }
        }
        return result;
    }

    public AppInfo getApp(ComponentKey key) {
        // Null when no app has that key.
        return mComponentToAppMap.get(key);
    }

    /** The apps of the given component and user. */
    public List<AppInfo> getAppsCompat(ComponentName componentName, UserHandle user) {
        List<AppInfo> result = new ArrayList<>();
        for (AppInfo info : mComponentToAppMap.values()) {
            // With Objects.equals, a null component or user matches only a null one.
            if (Objects.equals(info.componentName, componentName) && Objects.equals(info.user, user)) {
                result.add(info);
            }
        }
        return result;
    }

    /** Replaces the whole set. */
    public void setApps(List<AppInfo> apps) {
        // Clears first, so apps missing from the new list are dropped; listeners are notified with
        // UPDATE even for an empty list.
        mComponentToAppMap.clear();
        for (AppInfo info : apps) {
            mComponentToAppMap.put(info.toComponentKey(), info);
        }
        notifyUpdate(UPDATE_TYPE_UPDATE, apps);
    }

    public void addApps(List<AppInfo> apps) {
        for (AppInfo info : apps) {
            // A repeated key overwrites the old app, and listeners receive the list as passed,
            // including apps that replaced existing ones.
            mComponentToAppMap.put(info.toComponentKey(), info);
        }
        notifyUpdate(UPDATE_TYPE_ADD, apps);
    }

    public void updateApps(List<AppInfo> apps) {
        for (AppInfo info : apps) {
            // Identical to addApps apart from the type, so updating an unknown app inserts it.
            mComponentToAppMap.put(info.toComponentKey(), info);
        }
        notifyUpdate(UPDATE_TYPE_UPDATE, apps);
    }

    /** Removes the app of the component and user, or every app of the user when the component is null. */
    public void removeApps(ComponentName componentName, UserHandle user) {
        List<AppInfo> removed = new ArrayList<>();
        // Loops over a snapshot because the body removes from the map; removing while iterating
        // the live values would throw ConcurrentModificationException.
        for (AppInfo info : new ArrayList<>(mComponentToAppMap.values())) {
            // A null component removes every app of the user, so removeApps(null, profileUser)
            // empties that profile.
            if ((componentName == null || componentName.equals(info.componentName))
                    && Objects.equals(info.user, user)) {
                mComponentToAppMap.remove(info.toComponentKey());
                removed.add(info);
            }
        }
        // Listeners are told even when nothing matched, with an empty list.
        notifyUpdate(UPDATE_TYPE_REMOVE, removed);
    }

    public boolean hasWorkApps() {
        for (AppInfo info : mComponentToAppMap.values()) {
            if (WORK_MATHER.matches(info, null)) {
                return true;
            }
        }
        return false;
    }

    /** The stored categories that hold at least one app. */
    public List<CategoryInfo> getAppCategories() {
        // Gathers every category id used by any app, then keeps the stored categories whose id is
        // in that set, in the order they are returned; categories with no app are left out.
        HashSet<Integer> used = new HashSet<>();
        for (AppInfo info : mComponentToAppMap.values()) {
            used.addAll(info.getCategories());
        }
        List<CategoryInfo> result = new ArrayList<>();
        for (CategoryInfo category : LauncherCategory.getInstance().getCategory()
                .getAllCategory(Application.getInstance().getContentResolver())) {
            if (used.contains(category.getCategoryId())) {
                result.add(category);
            }
        }
        return result;
    }

    public AppInfo findMarketAppInfo() {
        for (AppInfo info : mComponentToAppMap.values()) {
            // Returns the first match in insertion order, or null.
            if (MARKET_PACKAGE.equals(info.getPackageName())) {
                return info;
            }
        }
        return null;
    }

    public String getLastLanguage() {
        return mLastLanguage;
    }

    public void setLastLanguage(String language) {
        mLastLanguage = language;
    }

    public void addUpdateListener(OnUpdateListener listener) {
        mUpdateListeners.add(listener);
    }

    public void removeUpdateListener(OnUpdateListener listener) {
        mUpdateListeners.remove(listener);
    }

    public void registerIconContainer(ViewGroup container) {
        // Null and repeated containers are ignored, so each container is walked once per
        // updateTitleTip.
        if (container != null && !mIconContainers.contains(container)) {
            mIconContainers.add(container);
        }
    }

    public void unregisterIconContainer(ViewGroup container) {
        mIconContainers.remove(container);
    }

    /** Refreshes the title tip of the shown all apps icons of the same component and user. */
    public void updateTitleTip(ShortcutInfo info) {
        for (ViewGroup container : mIconContainers) {
            // Only direct children are checked; icons nested deeper are not reached.
            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                if (child instanceof ShortcutIcon && child.getTag() instanceof AppInfo) {
                    AppInfo app = (AppInfo) child.getTag();
                    // Matches on both component and user, so every shown icon of that app in every
                    // container is refreshed.
                    if (Objects.equals(app.componentName, info.getComponentName())
                            && Objects.equals(app.user, info.user)) {
                        ((ShortcutIcon) child).updateTitleTip();
                    }
                }
            }
        }
    }

    private void notifyUpdate(int type, List<AppInfo> apps) {
        for (OnUpdateListener listener : new ArrayList<>(mUpdateListeners)) {
            listener.onAppsUpdated(type, apps);
        }
    }
}
