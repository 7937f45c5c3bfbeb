/*
 * Robolectric tests that start the launcher with a Clock app, write item rows straight into its
 * database, reload the model and long-press the resulting icon to open the shortcut menu. They
 * then check which items the menu lists and what tapping one starts, shows or removes.
 * SystemLauncherAppsShadow replaces the system side of LauncherApps. Tests fill its static
 * PUBLISHED and PINNED lists before the launcher starts, and the shadow answers shortcut queries,
 * shortcut launches and app-details requests from them by starting activities on the application,
 * which tests read back through its shadow. destroyLauncher tears down the launcher and empties
 * both lists after every test.
 */
package com.miui.home.launcher.shortcuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.miui.home.launcher.LauncherStartTest.shown;
import static com.miui.home.launcher.LauncherStartTest.tap;
import static com.miui.home.launcher.LauncherStartTest.titled;
import static com.miui.home.launcher.LauncherStartTest.touch;
import static com.miui.home.launcher.LauncherStartTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.UserHandle;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.miui.home.app.R;
import com.miui.home.common.LauncherSettings;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherStartTest;
import com.miui.home.launcher.uninstall.DeleteDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLauncherApps;
import org.robolectric.util.ReflectionHelpers;

/** The shortcut menu a long press on an app icon of the home screen shows, and what its items do. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LauncherStartTest.NoTetheringShadow.class, ShortcutMenuTest.SystemLauncherAppsShadow.class})
public class ShortcutMenuTest {
    // Package shared by the installed Clock app, its launch intent and the published shortcut, so
    // the shadow's package filter and the package: data of the details intent both match it.
    private static final String PKG = "com.example.clock";
    // Launch intent of Clock's main activity serialized with toUri(0), the same #Intent;...;end
    // form NOTES is written in, as an item row's intent column holds it.
    private static final String CLOCK = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setComponent(new ComponentName(PKG, PKG + ".Main")).toUri(0);
    private static final String NOTES = "#Intent;component=com.example/.Notes;end";
    private final Application app = RuntimeEnvironment.getApplication();

    /** The system's side of LauncherApps for published shortcuts and app details, which Robolectric leaves out. */
    @Implements(LauncherApps.class)
    public static class SystemLauncherAppsShadow extends ShadowLauncherApps {
        /**
         * Shortcuts answered to every query whose flags are not exactly FLAG_MATCH_PINNED. The
         * list is static so a test can fill it before the launcher exists, and it is emptied in
         * destroyLauncher.
         */
        static final List<android.content.pm.ShortcutInfo> PUBLISHED = new ArrayList<>();
        /** The shortcuts pinned for the launcher, which a query with FLAG_MATCH_PINNED answers (of any package when none is named). */
        static final List<android.content.pm.ShortcutInfo> PINNED = new ArrayList<>();

        /**
         * Reads the query's package and flags from its private fields by reflection and filters
         * the chosen list by package, ignoring the user.
         */
        @Implementation
        @Override
        protected List<android.content.pm.ShortcutInfo> getShortcuts(LauncherApps.ShortcutQuery query, UserHandle user) {
            String pkg = ReflectionHelpers.getField(query, "mPackage");
            int flags = ReflectionHelpers.getField(query, "mQueryFlags");
            List<android.content.pm.ShortcutInfo> result = new ArrayList<>();
            // Flags are compared by equality: a query of FLAG_MATCH_PINNED alone reads PINNED,
            // while FLAG_MATCH_DYNAMIC | FLAG_MATCH_PINNED reads PUBLISHED.
            for (android.content.pm.ShortcutInfo shortcut : flags == LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED ? PINNED : PUBLISHED) {
                // A query naming no package matches the shortcuts of every package.
                if (pkg == null || shortcut.getPackage().equals(pkg)) {
                    result.add(shortcut);
                }
            }
            return result;
        }

        /**
         * Starts the intent of each shortcut in either list whose package and id both match; with
         * no match nothing starts, and bounds, options and user are ignored.
         */
        @Implementation
        @Override
        protected void startShortcut(String pkg, String id, Rect bounds, Bundle options, UserHandle user) {
            // The copy lets PINNED be appended without changing the static PUBLISHED list.
            List<android.content.pm.ShortcutInfo> all = new ArrayList<>(PUBLISHED);
            all.addAll(PINNED);
            for (android.content.pm.ShortcutInfo shortcut : all) {
                if (shortcut.getPackage().equals(pkg) && shortcut.getId().equals(id)) {
                    // The application is not an activity, so starting an activity from it needs
                    // FLAG_ACTIVITY_NEW_TASK.
                    RuntimeEnvironment.getApplication().startActivity(shortcut.getIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        }

        /**
         * Starts the details settings screen with data package:<name>, e.g.
         * package:com.example.clock for Clock, which tappingAppInfoOpensTheSystemDetailsOfTheApp
         * checks.
         */
        @Implementation
        @Override
        protected void startAppDetailsActivity(ComponentName component, UserHandle user, Rect bounds, Bundle options) {
            RuntimeEnvironment.getApplication().startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", component.getPackageName(), null)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    // Runs after every test; the lists are static and would otherwise carry shortcuts into the
    // next test.
    @After
    public void destroyLauncher() {
        LauncherStartTest.destroyLaunchers();
        SystemLauncherAppsShadow.PUBLISHED.clear();
        SystemLauncherAppsShadow.PINNED.clear();
    }

    /** Starts the launcher with Clock installed. */
    private Launcher start() throws InterruptedException {
        LauncherStartTest.installLauncherApp(PKG, "Clock");
        return LauncherStartTest.startLoadedLauncher();
    }

    /** Writes an item row at cell (cellX, 0) of the first screen, above the dock, or in a folder; answers its id. */
    private long insert(Launcher launcher, String title, String intent, int itemType, long container, int cellX) {
        // The screen id comes from the loaded workspace, so insert is only called on a launcher
        // that start returned.
        return LauncherStartTest.insertItem(launcher.getWorkspace().getScreenIdByIndex(0), title, intent, itemType,
                container, cellX, 0, 1);
    }

    /** Reloads the model from the database and answers the view of the current screen titled so. */
    private static View reloadAndFind(Launcher launcher, String title) throws InterruptedException {
        // The row went into the database directly, not through the model, so the model is reloaded
        // before the view is looked for.
        launcher.getModel().forceReload(launcher, launcher.getLauncherMode());
        waitFor(() -> shown(launcher, title) != null);
        // Asserted before returning, so callers never get a null view.
        assertNotNull(shown(launcher, title));
        return shown(launcher, title);
    }

    /** Long-presses the icon and releases it where it was. */
    private static void longPress(Launcher launcher, View icon) throws InterruptedException {
        // Presses at the icon's centre in window coordinates: an icon at (100, 300) sized 120 by
        // 150 is pressed at (160, 375).
        int[] at = new int[2];
        icon.getLocationInWindow(at);
        LauncherStartTest.longPress(launcher, at[0] + icon.getWidth() / 2f, at[1] + icon.getHeight() / 2f);
        // The press is released in place, so the drag it started has to be over as well as the
        // menu shown before a test goes on.
        waitFor(() -> launcher.getShortcutMenuLayer().isShortcutMenuVisible() && !launcher.getDragController().isDragging());
    }

    // Sends a down and an up at one point with 50 ms of main-looper time between them; both carry
    // the same down time so they make one gesture, and the final idle runs whatever the tap posts.
    private static void tapAt(Launcher launcher, float x, float y) {
        long down = SystemClock.uptimeMillis();
        touch(launcher, down, MotionEvent.ACTION_DOWN, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        touch(launcher, down, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the launcher with the Clock app on the first screen and long-presses it; answers the launcher with the menu open. */
    private Launcher openClockMenu() throws InterruptedException {
        Launcher launcher = start();
        // Container -100 places Clock on the first screen at cell (1, 0), where the dock test uses
        // -101 and the folder test the folder's id; item type 0 is the type these tests give apps.
        insert(launcher, "Clock", CLOCK, 0, -100, 1);
        longPress(launcher, reloadAndFind(launcher, "Clock"));
        assertTrue(launcher.getShortcutMenuLayer().isShortcutMenuVisible());
        // Clears the activities started so far, so each test's getNextStartedActivity sees only
        // what its menu tap starts.
        shadowOf(app).clearNextStartedActivities();
        return launcher;
    }

    @Test
    public void aLongPressOnAnAppShowsItsSystemItems() throws InterruptedException {
        Launcher launcher = openClockMenu();
        View menu = launcher.getShortcutMenuLayer();

        // The finger has lifted without moving: the drag is over and the menu stays open.
        assertFalse(launcher.getDragController().isDragging());
        assertTrue(launcher.getShortcutMenuLayer().isShortcutMenuVisible());
        // The more-operation item is the app info entry, which
        // tappingAppInfoOpensTheSystemDetailsOfTheApp taps.
        assertNotNull(titled(menu, app.getString(R.string.system_shortcuts_more_operation)));
        assertNotNull(titled(menu, app.getString(R.string.edit_mode_uninstall)));
    }

    /** The view under the dock whose item is titled so, or null. */
    private static View seat(View view, String title) {
        // Depth-first search that checks the view before its children and returns the first match
        // in child order; contentEquals compares the title whatever CharSequence type it is.
        if (view.getTag() instanceof com.miui.home.model.api.ItemInfo
                && title.contentEquals(((com.miui.home.model.api.ItemInfo) view.getTag()).getTitle())) {
            return view;
        }
        // The instanceof test is in the loop condition, so a view that is not a ViewGroup skips
        // the loop and answers null.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = seat(((android.view.ViewGroup) view).getChildAt(i), title);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aLongPressOnAnAppInTheDockShowsItsMenuToo() throws InterruptedException {
        Launcher launcher = start();
        // Container -101 puts Clock in the dock at cell (0, 0).
        insert(launcher, "Clock", CLOCK, 0, -101, 0);
        launcher.getModel().forceReload(launcher, launcher.getLauncherMode());
        View dock = launcher.findViewById(R.id.hotseat);
        // The icon is searched under the dock view with seat, not with shown, which the other
        // tests use for the current screen.
        waitFor(() -> seat(dock, "Clock") != null);
        longPress(launcher, seat(dock, "Clock"));
        assertNotNull(titled(launcher.getShortcutMenuLayer(), app.getString(R.string.edit_mode_uninstall)));
    }

    @Test
    public void tappingAppInfoOpensTheSystemDetailsOfTheApp() throws InterruptedException {
        Launcher launcher = openClockMenu();

        tap(launcher, titled(launcher.getShortcutMenuLayer(), app.getString(R.string.system_shortcuts_more_operation)));

        // The shadow's startAppDetailsActivity started this intent, so its action and package:
        // data identify Clock's details screen.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        assertEquals("package:" + PKG, started.getDataString());
    }

    @Test
    public void aTapOutsideTheMenuClosesIt() throws InterruptedException {
        Launcher launcher = openClockMenu();
        View layer = launcher.getShortcutMenuLayer();

        // Taps 5 px below the top edge at the middle of the layer's width, away from the Clock
        // icon on the first row that the menu opens beside.
        tapAt(launcher, layer.getWidth() / 2f, 5);
        waitFor(() -> !launcher.getShortcutMenuLayer().isShortcutMenuVisible());

        assertFalse(launcher.getShortcutMenuLayer().isShortcutMenuVisible());
        // Besides the visibility flag, the menu's item views must be gone from the layer.
        assertNull(titled(layer, app.getString(R.string.system_shortcuts_more_operation)));
    }

    @Test
    public void theAppsPublishedShortcutIsOfferedAndATapStartsIt() throws InterruptedException {
        // ShortcutInfo.Builder takes the shortcut's package from the context, so the wrapper
        // reports Clock's package and the shortcut passes the shadow's package filter.
        Context clockContext = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return PKG;
            }
        };
        // Added before the launcher starts so the launcher can find it when the menu opens; its
        // activity ties it to Clock's main activity and its intent names NewAlarm, which the
        // shadow starts on tap.
        SystemLauncherAppsShadow.PUBLISHED.add(new android.content.pm.ShortcutInfo.Builder(clockContext, "alarm")
                .setShortLabel("New alarm").setActivity(new ComponentName(PKG, PKG + ".Main"))
                .setIntent(new Intent(Intent.ACTION_MAIN).setClassName(PKG, PKG + ".NewAlarm")).build());
        Launcher launcher = openClockMenu();

        tap(launcher, titled(launcher.getShortcutMenuLayer(), "New alarm"));

        // The shadow added FLAG_ACTIVITY_NEW_TASK to this intent, so only its component is
        // compared.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(new ComponentName(PKG, PKG + ".NewAlarm"), started.getComponent());
    }

    @Test
    public void tappingUninstallAsksWhetherToUninstallTheApp() throws InterruptedException {
        Launcher launcher = openClockMenu();

        tap(launcher, titled(launcher.getShortcutMenuLayer(), app.getString(R.string.edit_mode_uninstall)));
        // The test goes on once a dialog exists; it must then be a showing DeleteDialog, with the
        // menu already closed.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);

        assertTrue(ShadowDialog.getLatestDialog() instanceof DeleteDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(launcher.getShortcutMenuLayer().isShortcutMenuVisible());
    }

    @Test
    public void tappingRemoveOnAShortcutTakesItOffTheHomeScreen() throws InterruptedException {
        Launcher launcher = start();
        // Notes goes in as item type 1, the type these tests give shortcuts, at cell (2, 0); its
        // row id is kept to check the database afterwards.
        long notes = insert(launcher, "Notes", NOTES, 1, -100, 2);
        longPress(launcher, reloadAndFind(launcher, "Notes"));

        tap(launcher, titled(launcher.getShortcutMenuLayer(), app.getString(R.string.system_shortcuts_icon_remove)));
        // Both the view and the database row are awaited together, so neither assertion below runs
        // before the other has happened.
        waitFor(() -> shown(launcher, "Notes") == null && !rowExists(notes));

        assertNull(shown(launcher, "Notes"));
        assertFalse(rowExists(notes));
    }

    @Test
    public void removeOnAShortcutIsTitledAsItsItemGivesEvenWithTheAssistantOff() throws InterruptedException {
        // With the assistant off, the shared remove item is built with the plain remove title.
        Settings.System.putInt(app.getContentResolver(), "open_personal_assistant", 0);
        // The setting is written before the launcher starts and builds the menu.
        Launcher launcher = start();
        insert(launcher, "Notes", NOTES, 1, -100, 2);

        longPress(launcher, reloadAndFind(launcher, "Notes"));

        View menu = launcher.getShortcutMenuLayer();
        assertNotNull(titled(menu, app.getString(R.string.system_shortcuts_icon_remove)));
        // system_shortcuts_remove is the other remove title, which must not appear for a shortcut
        // here.
        assertNull(titled(menu, app.getString(R.string.system_shortcuts_remove)));
    }

    // Queries the favorites table for the id; moveToFirst is false when no row matched, and
    // try-with-resources closes the cursor on each path.
    private boolean rowExists(long id) {
        try (Cursor row = app.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
                new String[]{"_id"}, "_id=?", new String[]{String.valueOf(id)}, null)) {
            return row.moveToFirst();
        }
    }

    @Test
    public void aLongPressOnAFolderOffersToEditItAndNoAppItems() throws InterruptedException {
        Launcher launcher = start();
        // The folder row has no intent and item type 2; its id then serves as the container of
        // Clock and Notes, at cells 0 and 1 inside it.
        long folder = insert(launcher, "Tools", null, 2, -100, 3);
        insert(launcher, "Clock", CLOCK, 0, folder, 0);
        insert(launcher, "Notes", NOTES, 1, folder, 1);

        longPress(launcher, reloadAndFind(launcher, "Tools"));

        View menu = launcher.getShortcutMenuLayer();
        assertTrue(launcher.getShortcutMenuLayer().isShortcutMenuVisible());
        assertNotNull(titled(menu, app.getString(R.string.edit)));
        // App info belongs to apps, so a folder's menu must not offer it.
        assertNull(titled(menu, app.getString(R.string.system_shortcuts_more_operation)));
    }
}
