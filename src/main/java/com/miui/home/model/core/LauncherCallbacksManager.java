/*
 * Registration methods are synchronized on this object. Dispatch methods are not: each takes a
 * copy of the list under the lock and then calls the callbacks outside it, on the caller's thread.
 * A callback added during a dispatch receives only later events. The same argument objects go to
 * every callback in turn, so a change one callback makes to a passed list is seen by those after
 * it. An exception thrown by one callback stops delivery to the rest.
 */
package com.miui.home.model.core;

import android.os.UserHandle;

import com.miui.home.data.IAppInfo;
import com.miui.home.data.ILauncherAppWidgetInfo;
import com.miui.home.data.IMaMlWidgetInfo;
import com.miui.home.data.IShortcutInfo;
import com.miui.home.data.ScreenInfo;
import com.miui.home.model.api.Callbacks;
import com.miui.home.model.api.CallbacksManager;
import com.miui.home.model.api.ItemInfo;
import com.miui.launcher.common.ShortcutInfoCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * The model's callback hub: every event it receives goes on to each registered Callbacks, in the
 * order they were added; the list is copied per event, so a callback may unregister itself.
 */
public class LauncherCallbacksManager implements CallbacksManager {
    /**
     * Guarded by this. Additions are not checked for duplicates, so a Callbacks added twice
     * receives every event twice.
     */
    private final ArrayList<Callbacks> mCallbacks = new ArrayList<>();

    @Override
    public synchronized void addCallbacks(Callbacks callbacks) {
        mCallbacks.add(callbacks);
    }

    @Override
    public synchronized boolean contains(Callbacks callbacks) {
        // Matches by equals.
        return mCallbacks.contains(callbacks);
    }

    @Override
    public synchronized void removeCallbacks(Callbacks callbacks) {
        // Drops only the first equal entry, and does nothing when there is none.
        mCallbacks.remove(callbacks);
    }

    @Override
    public synchronized int size() {
        // The count may change as soon as the lock is released.
        return mCallbacks.size();
    }

    private synchronized List<Callbacks> snapshot() {
        // A fresh copy per event, costing one list copy per dispatch.
        return new ArrayList<>(mCallbacks);
    }

    @Override
    public void startBinding() {
        // Callbacks are called one at a time in registration order. No lock is held, so other
        // threads can register or unregister meanwhile.
        for (Callbacks callbacks : snapshot()) {
            callbacks.startBinding();
        }
    }

    @Override
    public void bindScreens(ArrayList<ScreenInfo> orderedScreenIds) {
        // The caller's list is handed on as is, not copied per callback.
        for (Callbacks callbacks : snapshot()) {
            callbacks.bindScreens(orderedScreenIds);
        }
    }

    @Override
    public void bindScreenAdded(long newScreenId, int element, int currentSize) {
        for (Callbacks callbacks : snapshot()) {
            callbacks.bindScreenAdded(newScreenId, element, currentSize);
        }
    }

    @Override
    public void bindScreenRemoved(long screenId) {
        for (Callbacks callbacks : snapshot()) {
            callbacks.bindScreenRemoved(screenId);
        }
    }

    @Override
    public void bindAppWidgetUpdated(ArrayList<ILauncherAppWidgetInfo> launcherAppWidgets) {
        // One list object is shared by every callback receiving this event.
        for (Callbacks callbacks : snapshot()) {
            callbacks.bindAppWidgetUpdated(launcherAppWidgets);
        }
    }

    @Override
    public void removePendingWidget(ItemInfo info) {
        for (Callbacks callbacks : snapshot()) {
            callbacks.removePendingWidget(info);
        }
    }

    @Override
    public void removePendingAndBindWidget(ItemInfo removeItemInfo, ItemInfo addItemInfo) {
        // Both items reach each callback together in one call, in the order given.
        for (Callbacks callbacks : snapshot()) {
            callbacks.removePendingAndBindWidget(removeItemInfo, addItemInfo);
        }
    }

    @Override
    public void bindAppWidgetRemoved(ArrayList<ILauncherAppWidgetInfo> launcherAppWidgets) {
        for (Callbacks callbacks : snapshot()) {
            callbacks.bindAppWidgetRemoved(launcherAppWidgets);
        }
    }

    @Override
    public void bindMamlWidgetRemoved(List<IMaMlWidgetInfo> iMaMlWidgetInfos) {
        // The list is passed through unchanged, just as in bindAppWidgetRemoved.
        for (Callbacks callbacks : snapshot()) {
            callbacks.bindMamlWidgetRemoved(iMaMlWidgetInfos);
        }
    }

    @Override
    public void bindMamlWidgetUpdate(String packageName, int miuiWidgetId) {
        for (Callbacks callbacks : snapshot()) {
            callbacks.bindMamlWidgetUpdate(packageName, miuiWidgetId);
        }
    }

    @Override
    public void bindScreenTrim() {
        for (Callbacks callbacks : snapshot()) {
            callbacks.bindScreenTrim();
        }
    }

    @Override
    public void finishBindingSavedItems() {
        // Runs after the callbacks of earlier events have returned, since delivery is synchronous
        // on one thread.
        for (Callbacks callbacks : snapshot()) {
            callbacks.finishBindingSavedItems();
        }
    }

    @Override
    public void updateDeepShortcut(ShortcutInfoCompat shortcutInfo) {
        for (Callbacks callbacks : snapshot()) {
            callbacks.updateDeepShortcut(shortcutInfo);
        }
    }

    @Override
    public void removeDeepShortcut(IShortcutInfo shortcutInfo) {
        for (Callbacks callbacks : snapshot()) {
            callbacks.removeDeepShortcut(shortcutInfo);
        }
    }

    @Override
    public void bindAllApplications(ArrayList<IAppInfo> apps) {
        // Every callback receives the same list instance.
        for (Callbacks callbacks : snapshot()) {
            callbacks.bindAllApplications(apps);
        }
    }

    @Override
    public void bindAppsChanged(List<IAppInfo> addedApps, List<IAppInfo> removedApps, List<IAppInfo> updatedApps) {
        // The three lists are passed in the same positions without being merged or checked.
        for (Callbacks callbacks : snapshot()) {
            callbacks.bindAppsChanged(addedApps, removedApps, updatedApps);
        }
    }

    @Override
    public void bindAppsUpdated(List<IAppInfo> apps) {
        for (Callbacks callbacks : snapshot()) {
            callbacks.bindAppsUpdated(apps);
        }
    }

    @Override
    public void bindCategoryAdded() {
        for (Callbacks callbacks : snapshot()) {
            callbacks.bindCategoryAdded();
        }
    }

    @Override
    public void bindCategoryRemoved() {
        for (Callbacks callbacks : snapshot()) {
            callbacks.bindCategoryRemoved();
        }
    }

    @Override
    public void bindCategoryUpdate(int categoryIndex) {
        // The index is forwarded without a range check.
        for (Callbacks callbacks : snapshot()) {
            callbacks.bindCategoryUpdate(categoryIndex);
        }
    }

    @Override
    public void bindCategoryNameUpdate() {
        for (Callbacks callbacks : snapshot()) {
            callbacks.bindCategoryNameUpdate();
        }
    }

    @Override
    public void bindCategoryOrderUpdate() {
        for (Callbacks callbacks : snapshot()) {
            callbacks.bindCategoryOrderUpdate();
        }
    }

    @Override
    public void finishBindingMissingItems() {
        for (Callbacks callbacks : snapshot()) {
            callbacks.finishBindingMissingItems();
        }
    }

    @Override
    public void finishLoading(boolean isUpgrade, boolean firstLoadAll) {
        // Both flags go to each callback unchanged.
        for (Callbacks callbacks : snapshot()) {
            callbacks.finishLoading(isUpgrade, firstLoadAll);
        }
    }

    @Override
    public void startLoading() {
        for (Callbacks callbacks : snapshot()) {
            callbacks.startLoading();
        }
    }

    @Override
    public void firstScreenLoadFinished(boolean hotseatAndNavAllItemLoaded) {
        // The flag is forwarded as given.
        for (Callbacks callbacks : snapshot()) {
            callbacks.firstScreenLoadFinished(hotseatAndNavAllItemLoaded);
        }
    }

    @Override
    public void prepareBeforeBindItems() {
        for (Callbacks callbacks : snapshot()) {
            callbacks.prepareBeforeBindItems();
        }
    }

    @Override
    public void onPackageModified(String packageName, UserHandle user, PackageModificationType type) {
        for (Callbacks callbacks : snapshot()) {
            // Package name, user and type are passed together to each callback.
            callbacks.onPackageModified(packageName, user, type);
        }
    }

    @Override
    public void bindItem(ItemInfo info) {
        for (Callbacks callbacks : snapshot()) {
            // A callback registered after this snapshot was taken does not receive this item.
            callbacks.bindItem(info);
        }
    }
}
