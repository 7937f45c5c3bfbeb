/*
 * Base listener for launcher app events: packages becoming available or unavailable, added,
 * removed, changed, suspended or unsuspended, and shortcut changes, each with its user. Every
 * method is an empty default, so a subclass overrides only the events it needs.
 */
package com.miui.launcher.utils;

import android.os.UserHandle;

import com.miui.launcher.common.ShortcutInfoCompat;

import java.util.List;

public class LauncherAppsCallback {

	public void onPackagesAvailable(String[] packageNames, UserHandle user, boolean replacing) {}

	public void onPackagesUnavailable(String[] packageNames, UserHandle user, boolean replacing) {}

	public void onPackageRemoved(String packageName, UserHandle user) {}

	public void onPackageAdded(String packageName, UserHandle user) {}

	public void onPackageChanged(String packageName, UserHandle user) {}

	public void onPackagesSuspended(String[] packageNames, UserHandle user) {}

	public void onPackagesUnsuspended(String[] packageNames, UserHandle user) {}

	public void onShortcutsChanged(String packageName, List<ShortcutInfoCompat> shortcuts, UserHandle user) {}
}
