/*
 * Drives the started launcher under Robolectric the way a user would: tapping shortcuts, folders
 * and dock seats, swiping between screens, long-pressing, dragging, and pressing back or home.
 * Each test then checks the activities started, the views shown or the rows of the favorites
 * table. Most tests write item rows through the content provider, force a model reload and wait
 * until the views show them. Helpers from LauncherStartTest start, touch, drag and destroy
 * launchers. Two shadows answer for system calls the launcher makes: resolving an activity through
 * LauncherApps, and deleting a package for a user.
 */
package com.miui.home.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.miui.home.launcher.LauncherStartTest.centre;
import static com.miui.home.launcher.LauncherStartTest.drag;
import static com.miui.home.launcher.LauncherStartTest.touch;
import static com.miui.home.launcher.LauncherStartTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ApplicationPackageManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.os.UserHandle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.miui.home.common.LauncherSettings;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.launcher.shortcuts.ShortcutMenuTest;
import com.miui.home.model.api.IFolderInfo;
import com.miui.home.model.api.ItemInfo;

import java.time.Duration;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** What a user does on the home screen, through the views of the started launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LauncherStartTest.NoTetheringShadow.class)
public class HomeScreenInteractionsTest {
    /**
     * Intents in Intent URI form that carry only a component, so a shortcut built from one starts
     * exactly that class, which the tests compare by class name.
     */
    private static final String CLOCK = "#Intent;component=com.example/.Clock;end";
    private static final String NOTES = "#Intent;component=com.example/.Notes;end";
    private static final String PHONE = "#Intent;component=com.example/.Phone;end";
    /**
     * The shadow of this application records started activities. Tests drain that record before
     * tapping, so the next started activity they read comes from the tap.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The system's side of LauncherApps: an app's published shortcuts and its activity resolved from the installed ones. */
    @Implements(LauncherApps.class)
    public static class ResolvingLauncherAppsShadow extends ShortcutMenuTest.SystemLauncherAppsShadow {
        @Implementation
        protected LauncherActivityInfo resolveActivity(Intent intent, UserHandle user) {
            // Scans the installed activities of the intent's package for that user and returns the
            // one whose component matches exactly. The intent must carry a component, and a
            // component that matches nothing gives null.
            for (LauncherActivityInfo info : getActivityList(intent.getComponent().getPackageName(), user)) {
                if (info.getComponentName().equals(intent.getComponent())) {
                    return info;
                }
            }
            return null;
        }
    }

    /**
     * The system's side of removing a package for a user, left out by Robolectric: the launcher, a
     * system app, may delete packages, so the package goes and the observer hears success (1).
     */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class UserDeleteShadow extends ShadowApplicationPackageManager {
        @Implementation
        @Override
        protected void deletePackageAsUser(String packageName, IPackageDeleteObserver observer, int flags, int userId) {
            // The package is removed from the shadow before the observer is told, so
            // getDeletedPackages already lists it when code reacting to the callback runs.
            deletePackage(packageName);
            try {
                observer.packageDeleted(packageName, 1);
            } catch (android.os.RemoteException e) {
                // A RemoteException from the local observer fails the test at once instead of
                // being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    @After
    public void destroyLauncher() {
        // Destroying every launcher after each test keeps one test's activity and model from
        // answering the next test's queries.
        LauncherStartTest.destroyLaunchers();
    }

    private static Launcher startLauncher() throws InterruptedException {
        return LauncherStartTest.startLoadedLauncher();
    }

    /** Writes an item row on the screen's second row, or in a folder when container is a folder id; answers its id. */
    private long insert(long screen, String title, String intent, int itemType, long container, int cellX) {
        return LauncherStartTest.insertItem(screen, title, intent, itemType, container, cellX, 1, 1);
    }

    /** The view of the current screen whose item matches, or null. */
    private static View shown(Launcher launcher, Predicate<Object> matches) {
        // Only the direct children of the current screen's CellLayout are checked, so items inside
        // folders, in the dock or on other screens never match. A null layout gives null.
        CellLayout screen = launcher.getCurrentCellLayout();
        for (int i = 0; screen != null && i < screen.getChildCount(); i++) {
            if (matches.test(screen.getChildAt(i).getTag())) {
                return screen.getChildAt(i);
            }
        }
        return null;
    }

    private static Predicate<Object> titled(String title) {
        // contentEquals compares the title's characters whatever CharSequence mTitle holds. Tags
        // that are not ShortcutInfo, such as folders, never match.
        return tag -> tag instanceof ShortcutInfo && title.contentEquals(((ShortcutInfo) tag).mTitle);
    }

    /** Reloads the model from the database and answers the matching view of the current screen. */
    private static View reloadAndFind(Launcher launcher, Predicate<Object> matches) throws InterruptedException {
        // Rows written straight to the database are not in the running model, so the model is
        // reloaded from it. The assert fails the test if the wait ended without a matching view.
        launcher.getModel().forceReload(launcher, launcher.getLauncherMode());
        waitFor(() -> shown(launcher, matches) != null);
        assertNotNull(shown(launcher, matches));
        return shown(launcher, matches);
    }

    /** Whether a shown view in the tree holds the item of this title. */
    private static boolean showsItem(View view, String title) {
        // An invisible view hides its whole subtree, so the search stops there. The folder-closing
        // tests rely on this: a cling that is no longer visible stops counting as showing Clock.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (titled(title).test(view.getTag())) {
            return true;
        }
        // Depth-first walk through ViewGroups; the first visible match anywhere below stops the
        // search.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (showsItem(((ViewGroup) view).getChildAt(i), title)) {
                return true;
            }
        }
        return false;
    }

    /** A folder on the first screen holding Clock and Notes, as the icon the screen shows for it. */
    private View toolsFolderIcon(Launcher launcher) throws InterruptedException {
        long first = launcher.getWorkspace().getScreenIdByIndex(0);
        // The folder row has itemType 2 and no intent and sits in column 2 of the first screen.
        // Its two children take the folder's id as their container and positions 0 and 1 inside
        // it.
        long folder = insert(first, "Tools", null, 2, -100, 2);
        insert(first, "Clock", CLOCK, 1, folder, 0);
        insert(first, "Notes", NOTES, 1, folder, 1);
        // The folder icon is found by its IFolderInfo tag, since the title predicate only matches
        // ShortcutInfo.
        return reloadAndFind(launcher, tag -> tag instanceof IFolderInfo);
    }

    /** Opens the Tools folder by tapping its icon. */
    private View openToolsFolder(Launcher launcher) throws InterruptedException {
        toolsFolderIcon(launcher).performClick();
        View cling = launcher.getFolderCling().getView();
        // Waiting for Clock as well as the open flag makes sure the folder's contents are bound
        // into the cling before callers check or close it.
        waitFor(() -> launcher.isFolderOpened() && showsItem(cling, "Clock"));
        assertTrue(launcher.isFolderOpened());
        return cling;
    }

    @Test
    public void tappingAnAppShortcutStartsItsActivity() throws InterruptedException {
        Intent started = tapClockShortcut(CLOCK);
        assertNotNull(started);
        assertEquals("com.example.Clock", started.getComponent().getClassName());
    }

    /** Puts a Clock shortcut with the given intent on the first screen, taps it, and answers what it started. */
    private Intent tapClockShortcut(String intent) throws InterruptedException {
        Launcher launcher = startLauncher();
        insert(launcher.getWorkspace().getScreenIdByIndex(0), "Clock", intent, 1, -100, 1);
        View clock = reloadAndFind(launcher, titled("Clock"));
        // Drains the recorded starts so that the one read after the click can only come from the
        // tap.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // Activities started while the launcher came up.
        }

        clock.performClick();
        // Idling the main looper runs any work the click posted before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void tappingAnAppPairShortcutWhosePartnerIsNotInstalledStartsTheAppAlone() throws InterruptedException {
        // The extra names a partner package that is not installed. The test expects Clock to start
        // alone with no toast.
        Intent started = tapClockShortcut("#Intent;component=com.example/.Clock;S.app_pair_package_name=com.example.gone;end");
        assertNotNull(started);
        assertEquals("com.example.Clock", started.getComponent().getClassName());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingAnAppInTheLowerRowThroughTheScreenStartsIt() throws InterruptedException {
        Launcher launcher = startLauncher();
        insert(launcher.getWorkspace().getScreenIdByIndex(0), "Clock", CLOCK, 1, -100, 0);
        View clock = reloadAndFind(launcher, titled("Clock"));
        while (shadowOf(app).getNextStartedActivity() != null) {
            // Activities started while the launcher came up.
        }

        // The grid's rows end above the dock, so the tap on the icon's centre reaches the icon.
        int[] at = new int[2];
        // getLocationInWindow gives window coordinates, the ones the touch events use. The tap
        // goes to the icon's left and top plus half its size: an icon at (40, 300) sized 120×150
        // is tapped at (100, 375).
        clock.getLocationInWindow(at);
        // Down and up share one down time, so they form a single gesture.
        long down = SystemClock.uptimeMillis();
        touch(launcher, down, MotionEvent.ACTION_DOWN, at[0] + clock.getWidth() / 2f, at[1] + clock.getHeight() / 2f);
        touch(launcher, down, MotionEvent.ACTION_UP, at[0] + clock.getWidth() / 2f, at[1] + clock.getHeight() / 2f);
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("com.example.Clock", started.getComponent().getClassName());
    }

    @Test
    public void tappingAFolderOpensItWithItsItems() throws InterruptedException {
        Launcher launcher = startLauncher();
        View folder = toolsFolderIcon(launcher);

        folder.performClick();
        View cling = launcher.getFolderCling().getView();
        waitFor(() -> showsItem(cling, "Notes"));

        assertTrue(launcher.isFolderOpened());
        assertTrue(showsItem(cling, "Clock"));
        assertTrue(showsItem(cling, "Notes"));
    }

    @Test
    public void swipingLeftShowsTheAppsOfTheNextScreen() throws InterruptedException {
        Launcher launcher = startLauncher();
        ContentValues screen = new ContentValues();
        // A second screen row with id 100 and order 1 follows the first screen; Notes is placed on
        // it.
        screen.put("_id", 100);
        screen.put("screenOrder", 1);
        app.getContentResolver().insert(LauncherSettings.Screens.CONTENT_URI, screen);
        insert(100, "Notes", NOTES, 1, -100, 0);
        // A load drops empty screens: the first one holds the Clock.
        insert(launcher.getWorkspace().getScreenIdByIndex(0), "Clock", CLOCK, 1, -100, 0);
        Workspace workspace = launcher.getWorkspace();
        launcher.getModel().forceReload(launcher, launcher.getLauncherMode());
        // Waits for both screens and for loading to finish, so the swipe acts on the reloaded
        // two-screen workspace.
        waitFor(() -> workspace.getScreenCount() == 2 && !launcher.isWorkspaceLoading());

        float y = workspace.getHeight() / 2f;
        // The swipe starts at 80% of the width and moves left by 10% per step for six steps, 20 ms
        // apart. It lifts 60% left of the start at 140 ms. On a 1000-pixel workspace the finger
        // goes from 800 to 200, which the test expects to page to screen index 1.
        float x = workspace.getWidth() * 0.8f;
        long t = SystemClock.uptimeMillis();
        workspace.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 6; step++) {
            workspace.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * step, MotionEvent.ACTION_MOVE, x - step * workspace.getWidth() * 0.1f, y, 0));
        }
        workspace.dispatchTouchEvent(MotionEvent.obtain(t, t + 140, MotionEvent.ACTION_UP, x - workspace.getWidth() * 0.6f, y, 0));
        waitFor(() -> workspace.getCurrentScreenIndex() == 1 && shown(launcher, titled("Notes")) != null);

        assertEquals(1, workspace.getCurrentScreenIndex());
        assertTrue(shown(launcher, titled("Notes")).isShown());
    }

    @Test
    public void backKeyClosesTheOpenFolder() throws InterruptedException {
        Launcher launcher = startLauncher();
        View cling = openToolsFolder(launcher);

        // A full down and up pair, as a real key press reaches the activity.
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitFor(() -> !showsItem(cling, "Clock"));

        assertFalse(launcher.isFolderOpened());
        assertFalse(showsItem(cling, "Clock"));
    }

    @Test
    public void homeKeyClosesTheOpenFolder() throws InterruptedException {
        Launcher launcher = startLauncher();
        View cling = openToolsFolder(launcher);

        LauncherStartTest.pressHome(launcher);
        waitFor(() -> !showsItem(cling, "Clock"));

        assertFalse(launcher.isFolderOpened());
        assertFalse(showsItem(cling, "Clock"));
    }

    @Test
    public void draggingAnAppAfterALongPressMovesItToTheCellWhereItIsDropped() throws InterruptedException {
        Launcher launcher = startLauncher();
        ContentValues values = new ContentValues();
        values.put("title", "Clock");
        values.put("intent", CLOCK);
        values.put("itemType", 1);
        // The drag later moves one icon width to the left, and the test expects the stored cellX
        // to end at 0.
        long clock = ContentUris.parseId(LauncherStartTest.putOnFirstScreen(launcher, values, 1, 0));
        View icon = reloadAndFind(launcher, titled("Clock"));
        int[] at = new int[2];
        icon.getLocationInWindow(at);
        float x = at[0] + icon.getWidth() / 2f;
        float y = at[1] + icon.getHeight() / 2f;

        long down = SystemClock.uptimeMillis();
        touch(launcher, down, MotionEvent.ACTION_DOWN, x, y);
        // Holding the finger down for 800 ms of looper time lets the long-press fire, so a drag is
        // under way before any move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertTrue(launcher.getDragController().isDragging());
        // Ten moves of a tenth of the icon width, 30 ms apart, carry the finger one icon width to
        // the left before it lifts.
        for (int step = 1; step <= 10; step++) {
            touch(launcher, down, MotionEvent.ACTION_MOVE, x - step * icon.getWidth() / 10f, y);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        }
        touch(launcher, down, MotionEvent.ACTION_UP, x - icon.getWidth(), y);
        // The drop can reach the database after the up event, so the row is polled instead of read
        // once.
        waitFor(() -> cellXInDatabase(clock) == 0);

        assertEquals(0, cellXInDatabase(clock));
    }

    private int cellXInDatabase(long id) {
        try (Cursor row = app.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
                new String[]{"cellX"}, "_id=?", new String[]{String.valueOf(id)}, null)) {
            // Gives -1 when the row no longer exists, which never equals a real column.
            return row.moveToFirst() ? row.getInt(0) : -1;
        }
    }

    @Test
    public void aLongPressOnAnEmptyCellStartsEditingTheHomeScreen() throws InterruptedException {
        Launcher launcher = startLauncher();

        LauncherStartTest.longPressAnEmptyCell(launcher);

        assertTrue(launcher.isInEditing());
    }

    @Test
    public void tappingAnAppInTheDockStartsIt() throws InterruptedException {
        Launcher launcher = startLauncher();
        // A dock row: screen -1 and container -101. It is searched for in the hotseat's seat row
        // after the reload.
        insert(-1, "Phone", PHONE, 1, -101, 0);
        launcher.getModel().forceReload(launcher, launcher.getLauncherMode());
        // The hotseat's first child holds the seat views; Phone is placed at seat 0 and so is its
        // first child.
        ViewGroup seats = (ViewGroup) ((ViewGroup) launcher.findViewById(R.id.hotseat)).getChildAt(0);
        waitFor(() -> showsItem(seats, "Phone"));
        View phone = seats.getChildAt(0);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // Activities started while the launcher came up.
        }

        int[] at = new int[2];
        phone.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        touch(launcher, down, MotionEvent.ACTION_DOWN, at[0] + phone.getWidth() / 2f, at[1] + phone.getHeight() / 2f);
        touch(launcher, down, MotionEvent.ACTION_UP, at[0] + phone.getWidth() / 2f, at[1] + phone.getHeight() / 2f);
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("com.example.Phone", started.getComponent().getClassName());
    }

    @Test
    public void theDocksAppsKeepTheirSeatsOverARestartAndEachStartsByATap() throws InterruptedException {
        Launcher launcher = startLauncher();
        // Deleting every existing container -101 row first leaves exactly the three seats this
        // test writes, so child i is the i-th inserted app.
        app.getContentResolver().delete(LauncherSettings.Favorites.CONTENT_URI, "container=-101", null);
        insert(-1, "Phone", PHONE, 1, -101, 0);
        insert(-1, "Clock", CLOCK, 1, -101, 1);
        insert(-1, "Notes", NOTES, 1, -101, 2);
        launcher.getModel().forceReload(launcher, launcher.getLauncherMode());
        waitFor(() -> showsItem(launcher.findViewById(R.id.hotseat), "Notes"));
        LauncherStartTest.destroyLaunchers();
        // The first start after the change saves the seats, the next one reads them.
        startLauncher();
        LauncherStartTest.destroyLaunchers();

        Launcher restarted = startLauncher();
        ViewGroup seats = (ViewGroup) ((ViewGroup) restarted.findViewById(R.id.hotseat)).getChildAt(0);
        // The restarted launcher must bind all three seats before any is tapped.
        waitFor(() -> seats.getChildCount() == 3);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // Activities started while the launcher came up.
        }
        // Expected classes in seat order 0, 1, 2.
        String[] apps = {"com.example.Phone", "com.example.Clock", "com.example.Notes"};
        assertEquals(3, seats.getChildCount());
        for (int i = 0; i < 3; i++) {
            // Each tap is read back right after it, so the next started activity belongs to that
            // seat.
            LauncherStartTest.tap(restarted, seats.getChildAt(i));
            Intent started = shadowOf(app).getNextStartedActivity();
            assertNotNull(apps[i], started);
            assertEquals(apps[i], started.getComponent().getClassName());
        }
    }

    @Test
    public void anAppDraggedOntoTheDockTakesASeatThere() throws InterruptedException {
        Launcher launcher = startLauncher();
        // Only Phone is left in the dock, so Clock's drop needs a second seat.
        app.getContentResolver().delete(LauncherSettings.Favorites.CONTENT_URI, "container=-101", null);
        insert(-1, "Phone", PHONE, 1, -101, 0);
        long clock = insert(launcher.getWorkspace().getScreenIdByIndex(0), "Clock", CLOCK, 1, -100, 1);
        View icon = reloadAndFind(launcher, titled("Clock"));
        View dock = launcher.findViewById(R.id.hotseat);
        drag(launcher, icon, () -> {
            int[] to = new int[2];
            dock.getLocationInWindow(to);
            // The drop point is 80% of the way across the dock and halfway down, recomputed when
            // the drag asks for it.
            return new float[]{to[0] + dock.getWidth() * 0.8f, to[1] + dock.getHeight() / 2f};
        });
        waitFor(() -> containerInDatabase(clock) == -101);

        assertEquals(-101, containerInDatabase(clock));
        assertTrue(showsItem(dock, "Clock"));
        assertTrue(showsItem(dock, "Phone"));
    }

    private long containerInDatabase(long id) {
        try (Cursor row = app.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
                new String[]{"container"}, "_id=?", new String[]{String.valueOf(id)}, null)) {
            // Gives 0 for a missing row. The uninstall test waits for 0 as the sign that the row
            // was deleted.
            return row.moveToFirst() ? row.getLong(0) : 0;
        }
    }

    @Test
    public void anAppDroppedOnAnotherMakesAFolderHoldingBoth() throws InterruptedException {
        Launcher launcher = startLauncher();
        long first = launcher.getWorkspace().getScreenIdByIndex(0);
        long clock = insert(first, "Clock", CLOCK, 1, -100, 1);
        long notes = insert(first, "Notes", NOTES, 1, -100, 2);
        View clockIcon = reloadAndFind(launcher, titled("Clock"));

        // Dropping Notes onto Clock's centre makes a folder. Both rows should then name the new
        // folder's positive id as their container.
        drag(launcher, shown(launcher, titled("Notes")), () -> centre(clockIcon));
        waitFor(() -> containerInDatabase(notes) > 0);

        long folder = containerInDatabase(clock);
        assertTrue(folder > 0);
        assertEquals(folder, containerInDatabase(notes));
        // The folder is found by its id and must hold both apps. Neither app may remain a loose
        // icon on the screen.
        View icon = reloadAndFind(launcher, tag -> tag instanceof IFolderInfo && ((IFolderInfo) tag).getItemInfo().id == folder);
        assertEquals(2, ((IFolderInfo) icon.getTag()).getContents().size());
        assertNull(shown(launcher, titled("Clock")));
        assertNull(shown(launcher, titled("Notes")));
    }

    @Test
    @Config(shadows = {LauncherStartTest.NoTetheringShadow.class, ResolvingLauncherAppsShadow.class})
    public void aFolderLoadedFromTheDatabaseShowsItsAppsInItsIcon() throws InterruptedException {
        // Installing both apps lets ResolvingLauncherAppsShadow resolve the folder's shortcuts to
        // installed activities.
        LauncherStartTest.installLauncherApp("com.example.camera", "Camera");
        LauncherStartTest.installLauncherApp("com.miui.calculator", "Calculator");
        Launcher launcher = startLauncher();
        long first = launcher.getWorkspace().getScreenIdByIndex(0);
        long folder = insert(first, "Tools", null, 2, -100, 2);
        insert(first, "Camera", "#Intent;component=com.example.camera/.Main;end", 1, folder, 0);
        insert(first, "Calculator", "#Intent;component=com.miui.calculator/.Main;end", 1, folder, 1);
        View icon = reloadAndFind(launcher, tag -> tag instanceof IFolderInfo && ((IFolderInfo) tag).getItemInfo().id == folder);

        // The preview holds the two apps' pictures, in their order, and nothing after them.
        android.widget.ImageView[] cells = ((com.miui.home.folder.FolderIcon1x1) icon).getPreviewContainer().getItemViews();
        // The test waits on the second cell because preview pictures can arrive after the icon is
        // bound. The third cell must stay empty, since the folder holds only two apps.
        waitFor(() -> cells[1].getDrawable() != null);
        assertNotNull(cells[0].getDrawable());
        assertNotNull(cells[1].getDrawable());
        assertNull(cells[2].getDrawable());
    }

    /** The window point of a cell's centre on the current screen, through the screen's scale while dragging. */
    private static float[] cellCentre(Launcher launcher, int cellX, int cellY) {
        CellLayout screen = launcher.getCurrentCellLayout();
        int[] corner = new int[2];
        // cellToPoint gives the cell's top-left in the screen's coordinates, and half a cell is
        // added to reach its centre.
        screen.cellToPoint(cellX, cellY, corner);
        float[] point = {corner[0] + DeviceConfigs.getCellWidth() / 2f, corner[1] + DeviceConfigs.getCellHeight() / 2f};
        // Each ancestor's matrix applies its scale, then its left and top minus the parent's
        // scroll move the point into the parent. This repeats up to the root. A screen at left
        // 1080 in a workspace scrolled by 1080 adds 1080 − 1080 = 0, so the point stays on the
        // window.
        for (View v = screen; v.getParent() instanceof View; v = (View) v.getParent()) {
            v.getMatrix().mapPoints(point);
            point[0] += v.getLeft() - ((View) v.getParent()).getScrollX();
            point[1] += v.getTop() - ((View) v.getParent()).getScrollY();
        }
        return point;
    }

    @Test
    public void anAppDraggedOutOfAFolderLandsOnTheCellUnderTheFinger() throws InterruptedException {
        Launcher launcher = startLauncher();
        long first = launcher.getWorkspace().getScreenIdByIndex(0);
        long folder = insert(first, "Tools", null, 2, -100, 2);
        long clock = insert(first, "Clock", CLOCK, 1, folder, 0);
        insert(first, "Notes", NOTES, 1, folder, 1);
        insert(first, "Phone", PHONE, 1, folder, 2);
        reloadAndFind(launcher, tag -> tag instanceof IFolderInfo).performClick();
        View cling = launcher.getFolderCling().getView();
        waitFor(() -> launcher.isFolderOpened() && showsItem(cling, "Clock"));

        // The target is column 1, row 3 of the current screen, which the asserts read back as
        // cellX 1 and cellY 3.
        drag(launcher, LauncherStartTest.titled(cling, "Clock"), () -> cellCentre(launcher, 1, 3));
        waitFor(() -> containerInDatabase(clock) == -100);

        assertFalse(launcher.isFolderOpened());
        assertEquals(-100, containerInDatabase(clock));
        assertEquals(1, cellXInDatabase(clock));
        View icon = shown(launcher, titled("Clock"));
        assertNotNull(icon);
        assertEquals(3, ((ItemInfo) icon.getTag()).cellY);
    }

    @Test
    @Config(shadows = {ResolvingLauncherAppsShadow.class, UserDeleteShadow.class})
    public void okInTheUninstallDialogAsksTheSystemToRemoveTheApp() throws InterruptedException {
        String pkg = "com.example.clock";
        // The app keeps one LauncherApps for its process; here it takes this test's, which the shadow answers.
        ReflectionHelpers.setStaticField(com.miui.home.library.compat.LauncherAppsCompat.class, "sInstance", null);
        LauncherStartTest.installLauncherApp(pkg, "Clock");
        Launcher launcher = startLauncher();
        ContentValues values = new ContentValues();
        values.put("title", "Clock");
        values.put("intent", "#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;component=" + pkg + "/.Main;end");
        values.put("itemType", 0);
        values.put("iconPackage", pkg);
        // profileId is the serial number of this process's own user, the user the shadow resolves
        // the installed app for.
        values.put("profileId", app.getSystemService(android.os.UserManager.class).getSerialNumberForUser(android.os.Process.myUserHandle()));
        long clock = ContentUris.parseId(LauncherStartTest.putOnFirstScreen(launcher, values, 1, 1));
        View icon = reloadAndFind(launcher, titled("Clock"));

        // Dropping on the uninstall target brings up the confirmation dialog. OK is tapped only
        // once it is shown and has a height.
        drag(launcher, icon, () -> centre(launcher.findViewById(R.id.uninstall_drop_target)));
        View dialog = launcher.getDropTargetBar().getUninstallDialogWrapper().getUninstallDialog();
        View ok = dialog.findViewById(R.id.btnOk);
        waitFor(() -> ok.isShown() && ok.getHeight() > 0);
        LauncherStartTest.tap(launcher, ok);
        // Waits for the row's deletion, then checks that the shadow recorded the package as
        // deleted and that the icon is gone.
        waitFor(() -> containerInDatabase(clock) == 0);

        assertTrue(shadowOf(app.getPackageManager()).getDeletedPackages().contains(pkg));
        assertNull(shown(launcher, titled("Clock")));
        assertEquals(0, containerInDatabase(clock));
    }

    @Test
    public void anIconInTheDockTakesTheDocksIconSizeNotTheHomeScreens() throws InterruptedException {
        Launcher launcher = startLauncher();
        com.miui.home.launcher.dock.DockContainerView dock = (com.miui.home.launcher.dock.DockContainerView)
                android.view.LayoutInflater.from(launcher).inflate(R.layout.dock_container, null);
        // Half the home-screen icon width, so a measure that used the home screen's size fails the
        // assert.
        int dockIconSize = DeviceConfig.getIconWidth() / 2;
        dock.setGrid(new com.miui.home.launcher.grid.GridConfig.GridConfigBuilder().setIconSize(dockIconSize).build());
        LauncherIconImageView2 icon = new LauncherIconImageView2(launcher, null);
        dock.addView(icon);

        // UNSPECIFIED specs of size 0 put no bound on the icon, so its measured size comes only
        // from the dock's grid.
        int any = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        icon.measure(any, any);
        assertEquals(dockIconSize, icon.getMeasuredWidth());
        assertEquals(dockIconSize, icon.getMeasuredHeight());
    }
}
