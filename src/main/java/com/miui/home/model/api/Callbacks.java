/*
 * Defines the contract the model uses to notify the UI. Each method has an empty default body, so
 * an implementer overrides only the events it handles and silently ignores the rest. The events
 * cover screens, app widgets, MaMl widgets, shortcuts, the app list and categories, and the load
 * phases from startLoading and startBinding through finishBindingSavedItems,
 * finishBindingMissingItems and finishLoading. Package events arrive through onPackageModified,
 * tagged with the nested PackageModificationType.
 */
package com.miui.home.model.api;

import android.os.UserHandle;

import com.miui.home.data.IAppInfo;
import com.miui.home.data.ILauncherAppWidgetInfo;
import com.miui.home.data.IMaMlWidgetInfo;
import com.miui.home.data.IShortcutInfo;
import com.miui.home.data.ScreenInfo;
import com.miui.launcher.common.ShortcutInfoCompat;

import java.util.ArrayList;
import java.util.List;

public interface Callbacks {
    default void startBinding() {
    }

    default void bindScreens(ArrayList<ScreenInfo> orderedScreenIds) {
    }

    default void bindScreenAdded(final long newScreenId, final int element, final int currentSize) {
    }

    default void bindScreenRemoved(final long screenId) {
    }

    default void bindAppWidgetUpdated(final ArrayList<ILauncherAppWidgetInfo> launcherAppWidgets) {
    }

    default void removePendingWidget(ItemInfo info) {
    }

    /**
     * One call carries both the item to drop and the item to add, so an implementer can swap them
     * in a single step. The default ignores both.
     */
    default void removePendingAndBindWidget(ItemInfo removeItemInfo, ItemInfo addItemInfo) {
    }

    default void bindAppWidgetRemoved(final ArrayList<ILauncherAppWidgetInfo> launcherAppWidgets) {
    }

    default void bindMamlWidgetRemoved(List<IMaMlWidgetInfo> iMaMlWidgetInfos) {
    }

    default void bindShortcutsRemoved(ArrayList<IShortcutInfo> shortcuts) {
    }

    default void bindMamlWidgetUpdate(String packageName, int miuiWidgetId) {
    }

    default void bindScreenTrim() {
    }

    default void finishBindingSavedItems() {
    }

    default void updateDeepShortcut(ShortcutInfoCompat shortcutInfo) {
    }

    default void removeDeepShortcut(IShortcutInfo shortcutInfo) {
    }

    default void bindAllApplications(final ArrayList<IAppInfo> apps) {
    }

    /**
     * Added, removed and updated apps arrive together in one call rather than as three separate
     * notifications.
     */
    default void bindAppsChanged(List<IAppInfo> addedApps, List<IAppInfo> removedApps, List<IAppInfo> updatedApps) {
    }

    default void bindAppsUpdated(List<IAppInfo> apps) {
    }

    default void bindCategoryAdded() {
    }

    default void bindCategoryRemoved() {
    }

    default void bindCategoryUpdate(int categoryIndex) {
    }

    default void bindCategoryNameUpdate() {
    }

    default void bindCategoryOrderUpdate() {
    }

    default void finishBindingMissingItems() {
    }

    default void finishLoading(boolean isUpgrade, boolean firstLoadAll) {
    }

    default void startLoading() {
    }

    default void firstScreenLoadFinished(boolean hotseatAndNavAllItemLoaded) {
    }

    default void prepareBeforeBindItems() {
    }

    default void onPackageModified(String packageName, UserHandle user, PackageModificationType type) {
    }

    default void bindItem(ItemInfo info) {
    }

    /**
     * Has three values. A switch in an implementer of onPackageModified must handle ADDED, REMOVED
     * and CHANGED to cover every case.
     */
    enum PackageModificationType {
        ADDED, REMOVED, CHANGED
    }
}
