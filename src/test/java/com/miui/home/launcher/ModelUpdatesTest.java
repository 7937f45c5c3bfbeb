/*
 * Drives the launcher that LauncherStartTest starts through package installs, removals, hides,
 * forced reloads and a restart, then checks both sides of each change: the views on the
 * workspace's cell layouts and the rows of the Favorites table. The private helpers only read or
 * change state: onHomeScreens and inDrawer read the bound views and the all-apps store,
 * rowContainers reads the database, and uninstall, hide and the LauncherApps shadow's notify calls
 * change what the model sees. The model works on its worker thread, so each test polls with
 * waitFor before it asserts. The @After step drains that shared static thread so no test's queued
 * work reaches the next.
 */
package com.miui.home.launcher;

import static com.miui.home.launcher.LauncherStartTest.installLauncherApp;
import static com.miui.home.launcher.LauncherStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.os.UserHandle;
import android.view.View;

import com.miui.home.common.LauncherSettings;
import com.miui.home.data.ComponentKey;
import com.miui.home.launcher.IronSource.IronSourceManager;
import com.miui.home.launcher.IronSource.IronSourcePreInstallReceiver;
import com.miui.home.model.api.IFolderInfo;

import com.google.common.collect.Multimap;

import java.util.HashSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLauncherApps;
import org.robolectric.util.ReflectionHelpers;

/** The model's loads and package updates, as they reach the started launcher's screens and database. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LauncherStartTest.NoTetheringShadow.class)
public class ModelUpdatesTest {
    /**
     * Its content resolver reaches the launcher's provider, and its package manager and
     * LauncherApps are the Robolectric shadows that installLauncherApp fills.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Destroys every launcher started in the test and drains the worker thread and main looper
     * twice, so binds queued late in a test finish here.
     */
    @After
    public void destroyLauncher() {
        LauncherStartTest.destroyLaunchers();
    }

    /** The view on any home screen whose app is of the package, or null. */
    private static View onHomeScreens(Launcher launcher, String pkg) {
        // Walks screens by index and returns the first matching view only; a null layout for an
        // index is skipped, not an error.
        Workspace workspace = launcher.getWorkspace();
        for (int s = 0; s < workspace.getScreenCount(); s++) {
            CellLayout screen = workspace.getCellLayout(s);
            for (int i = 0; screen != null && i < screen.getChildCount(); i++) {
                Object tag = screen.getChildAt(i).getTag();
                // Only ShortcutInfo tags count, so folders and gadgets are passed over, and an app
                // placed inside a folder is not a child of any cell layout and is not found.
                if (tag instanceof ShortcutInfo && pkg.equals(((ShortcutInfo) tag).getPackageName())) {
                    return screen.getChildAt(i);
                }
            }
        }
        return null;
    }

    /** The containers of the package's rows in the launcher's database. */
    private HashSet<Long> rowContainers(String pkg) {
        // A set, so several rows in one container count once; an empty set means the package has
        // no row at all.
        HashSet<Long> containers = new HashSet<>();
        // For "com.example.clock" the pattern is "%component=com.example.clock/%", which matches
        // "#Intent;component=com.example.clock/.Clock;end"; the slash keeps "com.example.clock2"
        // from matching.
        try (Cursor c = app.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
                new String[] {"container"}, "intent LIKE ?", new String[] {"%component=" + pkg + "/%"}, null)) {
            while (c.moveToNext()) {
                containers.add(c.getLong(0));
            }
        }
        return containers;
    }

    /**
     * Both addActivity in installLauncherApp and the notifyPackage calls of these tests go through
     * this shadow.
     */
    private ShadowLauncherApps launcherApps() {
        return shadowOf(app.getSystemService(LauncherApps.class));
    }

    /** The package leaves the package manager and LauncherApps' activity list. */
    private void uninstall(String pkg) {
        // The package manager and the shadow's static activityList are separate stores, so both
        // are emptied of the package for this user; the list is reached by reflection because it
        // is a private static field.
        shadowOf(app.getPackageManager()).deletePackage(pkg);
        Multimap<UserHandle, LauncherActivityInfo> activities =
                ReflectionHelpers.getStaticField(ShadowLauncherApps.class, "activityList");
        activities.get(Process.myUserHandle()).removeIf(a -> pkg.equals(a.getComponentName().getPackageName()));
    }

    /** Hides (hideApp) or restores (restoreHiddenApp) the package's main activity through HideAppProvider. */
    private void hide(String pkg, boolean hide) {
        // The activity name matches the pkg + ".Main" component that installLauncherApp registers;
        // the provider method is chosen by the flag.
        Bundle extras = new Bundle();
        extras.putString("packageName", pkg);
        extras.putString("activityName", pkg + ".Main");
        extras.putString("serialNumber", "0");
        app.getContentResolver().call("com.miui.home.app.hide", hide ? "hideApp" : "restoreHiddenApp", null, extras);
    }

    /**
     * The key uses the same pkg + ".Main" component and this user, so it finds only apps installed
     * through installLauncherApp.
     */
    private static boolean inDrawer(Launcher launcher, String pkg) {
        return launcher.getAllAppsStore().getApp(new ComponentKey(new ComponentName(pkg, pkg + ".Main"),
                Process.myUserHandle())) != null;
    }

    @Test
    public void appsInstalledBeforeTheFirstStartStandOnTheHomeScreen() throws InterruptedException {
        // Installed before the start, so the first load itself has to place the app; -100 is the
        // container value putOnFirstScreen writes for workspace items.
        installLauncherApp("com.example.weather", "Weather");
        Launcher launcher = LauncherStartTest.startLoadedLauncher();
        waitFor(() -> onHomeScreens(launcher, "com.example.weather") != null);

        assertNotNull(onHomeScreens(launcher, "com.example.weather"));
        assertTrue(rowContainers("com.example.weather").contains(-100L));
    }

    @Test
    public void anAppInstalledWhileRunningTakesAFreeCell() throws InterruptedException {
        Launcher launcher = LauncherStartTest.startLoadedLauncher();
        // Installed after the screens are bound, so the notify is the only signal;
        // installLauncherApp alone changes just what the package manager and LauncherApps report.
        installLauncherApp("com.example.camera", "Camera");
        launcherApps().notifyPackageAdded("com.example.camera");
        waitFor(() -> onHomeScreens(launcher, "com.example.camera") != null);

        assertNotNull(onHomeScreens(launcher, "com.example.camera"));
        assertTrue(rowContainers("com.example.camera").contains(-100L));
    }

    @Test
    public void anUninstalledAppLeavesTheHomeScreenWithItsRow() throws InterruptedException {
        installLauncherApp("com.example.radio", "Radio");
        Launcher launcher = LauncherStartTest.startLoadedLauncher();
        waitFor(() -> onHomeScreens(launcher, "com.example.radio") != null);
        assertNotNull(onHomeScreens(launcher, "com.example.radio"));

        // The package is removed before the notify, so when the model reacts it finds the package
        // gone.
        uninstall("com.example.radio");
        launcherApps().notifyPackageRemoved("com.example.radio");
        // Waits on both the view and the rows, since the rows are deleted apart from the view's
        // removal.
        waitFor(() -> onHomeScreens(launcher, "com.example.radio") == null && rowContainers("com.example.radio").isEmpty());

        assertNull(onHomeScreens(launcher, "com.example.radio"));
        assertTrue(rowContainers("com.example.radio").isEmpty());
    }

    @Test
    public void aRetainedShortcutKeepsItsRowWhenItsAppIsUninstalled() throws InterruptedException {
        installLauncherApp("com.example.radio", "Radio");
        Launcher launcher = LauncherStartTest.startLoadedLauncher();
        waitFor(() -> rowContainers("com.example.radio").contains(-100L));
        // A shortcut row as the default layout writes one marked retained: isShortcut 1.
        ContentValues values = new ContentValues();
        values.put("title", "Station");
        // The intent names the radio component, so rowContainers and the query below match this
        // row as well as the app's own row.
        values.put("intent", new Intent(Intent.ACTION_VIEW, Uri.parse("radio://station/1"))
                .setClassName("com.example.radio", "com.example.radio.Main").toUri(0));
        values.put("itemType", 1);
        values.put("iconPackage", "com.miui.home");
        values.put("isShortcut", 1);
        long station = ContentUris.parseId(LauncherStartTest.putOnFirstScreen(launcher, values, 3, 3));
        // The new row is loaded only by this reload; the wait ends once the loaded shortcuts hold
        // its id.
        launcher.forceReload();
        waitFor(() -> !launcher.isWorkspaceLoading()
                && launcher.getAllLoadedShortcut().stream().anyMatch(s -> ((ShortcutInfo) s).id == station));

        uninstall("com.example.radio");
        launcherApps().notifyPackageRemoved("com.example.radio");
        waitFor(() -> onHomeScreens(launcher, "com.example.radio") == null);
        assertNull(onHomeScreens(launcher, "com.example.radio"));
        // Ends the launcher, so the deletes it queued are done.
        LauncherStartTest.destroyLaunchers();

        // The app's own row goes; the retained shortcut's stays.
        try (Cursor c = app.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI, new String[] {"_id"},
                "intent LIKE ?", new String[] {"%component=com.example.radio/%"}, null)) {
            // Exactly one row left, and it is the station: the app's row was deleted, the retained
            // shortcut's was not.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(station, c.getLong(0));
        }
    }

    @Test
    public void aReloadPlacesARowOnATakenCellAndShowsEachItemOnce() throws InterruptedException {
        installLauncherApp("com.example.weather", "Weather");
        Launcher launcher = LauncherStartTest.startLoadedLauncher();
        // Both rows go to cell (0, 0) of this screen with span 1, so the second one collides with
        // the first.
        long first = launcher.getWorkspace().getScreenIdByIndex(0);
        LauncherStartTest.insertItem(first, "Clock", "#Intent;component=com.example.clock/.Clock;end", 1, -100, 0, 0, 1);
        LauncherStartTest.insertItem(first, "Notes", "#Intent;component=com.example.notes/.Notes;end", 1, -100, 0, 0, 1);
        // Counted before the reload; after it the total must grow by exactly 2, which fails if
        // either item is dropped or loaded twice.
        int loaded = launcher.getAllLoadedShortcut().size();

        launcher.forceReload();
        waitFor(() -> !launcher.isWorkspaceLoading() && onHomeScreens(launcher, "com.example.clock") != null
                && onHomeScreens(launcher, "com.example.notes") != null);

        assertNotNull(onHomeScreens(launcher, "com.example.clock"));
        assertNotNull(onHomeScreens(launcher, "com.example.notes"));
        assertEquals(loaded + 2, launcher.getAllLoadedShortcut().size());
    }

    @Test
    public void appsHiddenThroughTheProviderLeaveAndComeBackOnRestore() throws InterruptedException {
        // The drawer wait checks only chat, but both are asserted after it; on restore only bank's
        // return to the drawer is asserted.
        installLauncherApp("com.example.bank", "Bank");
        installLauncherApp("com.example.chat", "Chat");
        Launcher launcher = LauncherStartTest.startLoadedLauncher();
        waitFor(() -> onHomeScreens(launcher, "com.example.bank") != null && onHomeScreens(launcher, "com.example.chat") != null);

        hide("com.example.bank", true);
        hide("com.example.chat", true);
        waitFor(() -> onHomeScreens(launcher, "com.example.bank") == null && onHomeScreens(launcher, "com.example.chat") == null
                && !inDrawer(launcher, "com.example.chat"));
        assertNull(onHomeScreens(launcher, "com.example.bank"));
        assertNull(onHomeScreens(launcher, "com.example.chat"));
        assertFalse(inDrawer(launcher, "com.example.bank"));
        assertFalse(inDrawer(launcher, "com.example.chat"));

        hide("com.example.bank", false);
        hide("com.example.chat", false);
        waitFor(() -> onHomeScreens(launcher, "com.example.bank") != null && onHomeScreens(launcher, "com.example.chat") != null);
        assertNotNull(onHomeScreens(launcher, "com.example.bank"));
        assertNotNull(onHomeScreens(launcher, "com.example.chat"));
        assertTrue(inDrawer(launcher, "com.example.bank"));
    }

    @Test
    public void anIronSourceAppInstalledAfterARestartLandsInTheRecommendFolder() throws InterruptedException {
        Launcher before = LauncherStartTest.startLoadedLauncher();
        // A folder row (itemType 2, no intent) at cell (3, 3) of the first screen; its returned id
        // becomes the container of the two items below, which sit at folder cells (0, 0) and (1,
        // 0) with screen 0.
        long folder = LauncherStartTest.insertItem(before.getWorkspace().getScreenIdByIndex(0),
                "com.miui.home:string/default_folder_title_recommend", null, 2, -100, 3, 3, 1);
        LauncherStartTest.insertItem(0, "Clock", "#Intent;component=com.example.clock/.Clock;end", 1, folder, 0, 0, 1);
        LauncherStartTest.insertItem(0, "Notes", "#Intent;component=com.example.notes/.Notes;end", 1, folder, 1, 0, 1);
        // The receiver records the package before it is installed, while the first launcher runs.
        new IronSourcePreInstallReceiver().onReceive(app, new Intent().putExtra("pkg", "com.example.game"));
        LauncherStartTest.destroyLaunchers();
        // A new process starts with an empty list.
        ReflectionHelpers.setStaticField(IronSourceManager.class, "sRecommendFolderAppPackageNames", new HashSet<String>());

        Launcher launcher = LauncherStartTest.startLoadedLauncher();
        installLauncherApp("com.example.game", "Game");
        // The installer is set before the notify, so the model can read it when it handles the new
        // package.
        app.getPackageManager().setInstallerPackageName("com.example.game", "com.aura.oobe.xiaomi");
        launcherApps().notifyPackageAdded("com.example.game");
        // Taken once and read again in the wait; 3 is the two items plus the game.
        IFolderInfo recommend = launcher.getFolderInfoById(folder);
        waitFor(() -> rowContainers("com.example.game").contains(folder) && recommend.count() == 3);

        assertEquals(3, recommend.count());
        assertTrue(rowContainers("com.example.game").contains(folder));
        // The game sits inside the folder, which onHomeScreens does not search, so it must not
        // stand alone on a screen.
        assertNull(onHomeScreens(launcher, "com.example.game"));
    }
}
