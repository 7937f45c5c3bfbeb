package com.miui.home.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.miui.home.launcher.LauncherStartTest.touch;
import static com.miui.home.launcher.LauncherStartTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.miui.home.common.LauncherSettings;
import com.miui.home.model.api.IFolderInfo;

import java.time.Duration;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** What a user does on the home screen, through the views of the started launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LauncherStartTest.NoTetheringShadow.class)
public class HomeScreenInteractionsTest {
    private static final String CLOCK = "#Intent;component=com.example/.Clock;end";
    private static final String NOTES = "#Intent;component=com.example/.Notes;end";
    private static final String PHONE = "#Intent;component=com.example/.Phone;end";
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void destroyLauncher() {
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
        CellLayout screen = launcher.getCurrentCellLayout();
        for (int i = 0; screen != null && i < screen.getChildCount(); i++) {
            if (matches.test(screen.getChildAt(i).getTag())) {
                return screen.getChildAt(i);
            }
        }
        return null;
    }

    private static Predicate<Object> titled(String title) {
        return tag -> tag instanceof ShortcutInfo && title.contentEquals(((ShortcutInfo) tag).mTitle);
    }

    /** Reloads the model from the database and answers the matching view of the current screen. */
    private static View reloadAndFind(Launcher launcher, Predicate<Object> matches) throws InterruptedException {
        launcher.getModel().forceReload(launcher, launcher.getLauncherMode());
        waitFor(() -> shown(launcher, matches) != null);
        assertNotNull(shown(launcher, matches));
        return shown(launcher, matches);
    }

    /** Whether a shown view in the tree holds the item of this title. */
    private static boolean showsItem(View view, String title) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (titled(title).test(view.getTag())) {
            return true;
        }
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
        long folder = insert(first, "Tools", null, 2, -100, 2);
        insert(first, "Clock", CLOCK, 1, folder, 0);
        insert(first, "Notes", NOTES, 1, folder, 1);
        return reloadAndFind(launcher, tag -> tag instanceof IFolderInfo);
    }

    /** Opens the Tools folder by tapping its icon. */
    private View openToolsFolder(Launcher launcher) throws InterruptedException {
        toolsFolderIcon(launcher).performClick();
        View cling = launcher.getFolderCling().getView();
        waitFor(() -> launcher.isFolderOpened() && showsItem(cling, "Clock"));
        assertTrue(launcher.isFolderOpened());
        return cling;
    }

    @Test
    public void tappingAnAppShortcutStartsItsActivity() throws InterruptedException {
        Launcher launcher = startLauncher();
        insert(launcher.getWorkspace().getScreenIdByIndex(0), "Clock", CLOCK, 1, -100, 1);
        View clock = reloadAndFind(launcher, titled("Clock"));
        while (shadowOf(app).getNextStartedActivity() != null) {
            // Activities started while the launcher came up.
        }

        clock.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("com.example.Clock", started.getComponent().getClassName());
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
        clock.getLocationInWindow(at);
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
        screen.put("_id", 100);
        screen.put("screenOrder", 1);
        app.getContentResolver().insert(LauncherSettings.Screens.CONTENT_URI, screen);
        insert(100, "Notes", NOTES, 1, -100, 0);
        // A load drops empty screens: the first one holds the Clock.
        insert(launcher.getWorkspace().getScreenIdByIndex(0), "Clock", CLOCK, 1, -100, 0);
        Workspace workspace = launcher.getWorkspace();
        launcher.getModel().forceReload(launcher, launcher.getLauncherMode());
        waitFor(() -> workspace.getScreenCount() == 2 && !launcher.isWorkspaceLoading());

        float y = workspace.getHeight() / 2f;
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
        long clock = ContentUris.parseId(LauncherStartTest.putOnFirstScreen(launcher, values, 1, 0));
        View icon = reloadAndFind(launcher, titled("Clock"));
        int[] at = new int[2];
        icon.getLocationInWindow(at);
        float x = at[0] + icon.getWidth() / 2f;
        float y = at[1] + icon.getHeight() / 2f;

        long down = SystemClock.uptimeMillis();
        touch(launcher, down, MotionEvent.ACTION_DOWN, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertTrue(launcher.getDragController().isDragging());
        for (int step = 1; step <= 10; step++) {
            touch(launcher, down, MotionEvent.ACTION_MOVE, x - step * icon.getWidth() / 10f, y);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        }
        touch(launcher, down, MotionEvent.ACTION_UP, x - icon.getWidth(), y);
        waitFor(() -> cellXInDatabase(clock) == 0);

        assertEquals(0, cellXInDatabase(clock));
    }

    private int cellXInDatabase(long id) {
        try (Cursor row = app.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
                new String[]{"cellX"}, "_id=?", new String[]{String.valueOf(id)}, null)) {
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
        insert(-1, "Phone", PHONE, 1, -101, 0);
        launcher.getModel().forceReload(launcher, launcher.getLauncherMode());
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
}
