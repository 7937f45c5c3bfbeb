/*
 * Starts a loaded launcher, enters editing by long-pressing an empty cell, and then drives it with
 * keys sent to the window's decor view and with touches at view centres. The tests cover leaving
 * editing, the extra empty screen that editing adds and removes, dragging an app to another cell
 * or screen, the widgets page, and the launcher menu's More, default-screen and transition-effect
 * rows. Results are read from the views and from the Favorites and Screens tables. Several tests
 * force a model reload or restart the launcher to show that a change was stored. The looper is
 * idled for fixed spans where a long-press timeout or an animation must pass before the next step.
 */
package com.miui.home.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.miui.home.launcher.LauncherStartTest.touch;
import static com.miui.home.launcher.LauncherStartTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.miui.home.R;
import com.miui.home.common.LauncherSettings;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** What a user does with the home screen once editing it, through touches and keys on the launcher's window. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LauncherStartTest.NoTetheringShadow.class)
public class EditModeTest {

    @After
    public void destroyLauncher() {
        // Destroys the launchers after each test, so each test's startLauncher builds a fresh one.
        LauncherStartTest.destroyLaunchers();
    }

    /** A key pressed and released on the launcher's window, as the system sends it. */
    private static void pressKey(Launcher launcher, int keyCode) {
        launcher.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        launcher.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    private static Launcher startLauncher() throws InterruptedException {
        return LauncherStartTest.startLoadedLauncher();
    }

    /** Writes the Clock app on the first cell of the first screen and waits until the screen shows it; answers its row id. */
    private static long putClockOnFirstScreen(Launcher launcher) throws InterruptedException {
        ContentValues values = new ContentValues();
        values.put("title", "Clock");
        values.put("intent", "#Intent;component=com.example/.Clock;end");
        values.put("itemType", 1);
        // putOnFirstScreen places the row at cell (0, 0) and answers its content URI; parseId
        // takes the id from the URI's end.
        long id = ContentUris.parseId(LauncherStartTest.putOnFirstScreen(launcher, values, 0, 0));
        launcher.getModel().forceReload(launcher, launcher.getLauncherMode());
        // The first screen counts as filled once canBeDeleted turns false; together with loading
        // being off, this shows the reload has put Clock on it.
        waitFor(() -> !launcher.isWorkspaceLoading() && !launcher.getWorkspace().getCellLayout(0).canBeDeleted());
        return id;
    }

    /** Long-presses an empty cell of the current screen, which starts editing. */
    private static Launcher startEditing(Launcher launcher) throws InterruptedException {
        LauncherStartTest.longPressAnEmptyCell(launcher);
        // Fails here if the long press did not start editing, so a later failure is not blamed on
        // the step under test.
        assertTrue(launcher.isInEditing());
        return launcher;
    }

    @Test
    public void backKeyLeavesEditing() throws InterruptedException {
        Launcher launcher = startEditing(startLauncher());

        pressKey(launcher, KeyEvent.KEYCODE_BACK);
        waitFor(() -> !launcher.isInEditing());

        assertFalse(launcher.isInEditing());
    }

    @Test
    public void homeKeyLeavesEditing() throws InterruptedException {
        Launcher launcher = startEditing(startLauncher());

        LauncherStartTest.pressHome(launcher);
        waitFor(() -> !launcher.isInEditing());

        assertFalse(launcher.isInEditing());
    }

    @Test
    public void menuKeyLeavesEditing() throws InterruptedException {
        Launcher launcher = startEditing(startLauncher());

        pressKey(launcher, KeyEvent.KEYCODE_MENU);
        waitFor(() -> !launcher.isInEditing());

        assertFalse(launcher.isInEditing());
    }

    @Test
    public void tappingTheFinishButtonLeavesEditing() throws InterruptedException {
        Launcher launcher = startEditing(startLauncher());
        // The Finish button must be visible while editing before it is tapped at its centre.
        View finish = launcher.findViewById(R.id.finish_container);
        assertTrue(finish.isShown());
        int[] at = new int[2];
        finish.getLocationInWindow(at);
        float x = at[0] + finish.getWidth() / 2f;
        float y = at[1] + finish.getHeight() / 2f;

        long down = SystemClock.uptimeMillis();
        touch(launcher, down, MotionEvent.ACTION_DOWN, x, y);
        // Down and up at the same point with no idle between them make a tap, not a long press.
        touch(launcher, down, MotionEvent.ACTION_UP, x, y);
        waitFor(() -> !launcher.isInEditing());

        assertFalse(launcher.isInEditing());
    }

    @Test
    public void editingShowsTheScreenShrunkToFitTheEditPanels() throws InterruptedException {
        Launcher launcher = startEditing(startLauncher());
        // Idles 500 ms so the screen's shrinking has finished before its scale is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Workspace workspace = launcher.getWorkspace();
        View screen = workspace.getCellScreen(workspace.getCurrentScreenIndex());

        // Shown width is the laid-out width times the scale. For example, a 1080 px screen at
        // scale 0.8 shows 864 px, which lies between half of a 1080 px workspace (540) and its
        // full width.
        float shownWidth = screen.getWidth() * screen.getScaleX();

        assertTrue(shownWidth > workspace.getWidth() / 2f);
        assertTrue(shownWidth < workspace.getWidth());
    }

    @Test
    public void editingAddsANewEmptyScreenAfterTheFilledOnes() throws InterruptedException {
        Launcher launcher = startLauncher();
        putClockOnFirstScreen(launcher);
        Workspace workspace = launcher.getWorkspace();
        // Clock is on the only screen, so there is one screen before editing begins.
        assertEquals(1, workspace.getScreenCount());

        startEditing(launcher);

        // Editing appends a second screen at index 1 that is empty, and only that one may be
        // deleted.
        assertEquals(2, workspace.getScreenCount());
        assertTrue(workspace.getCellLayout(1).canBeDeleted());
    }

    @Test
    public void leavingEditingDeletesTheNewScreenLeftEmpty() throws InterruptedException {
        Launcher launcher = startLauncher();
        putClockOnFirstScreen(launcher);
        startEditing(launcher);
        Workspace workspace = launcher.getWorkspace();

        pressKey(launcher, KeyEvent.KEYCODE_BACK);
        // Waits until the count falls to one rather than reading it straight after the key.
        waitFor(() -> workspace.getScreenCount() == 1);

        assertEquals(1, workspace.getScreenCount());
        // The remaining screen holds Clock, so it cannot be deleted.
        assertFalse(workspace.getCellLayout(0).canBeDeleted());
    }

    @Test
    public void draggingAnAppWhileEditingMovesItToTheCellWhereItIsDropped() throws InterruptedException {
        Launcher launcher = startLauncher();
        long clock = putClockOnFirstScreen(launcher);
        startEditing(launcher);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        CellScreen screen = launcher.getWorkspace().getCellScreen(0);
        // A cell's shown width is the configured cell width times the shrunk screen's scale.
        float cellWidth = DeviceConfig.getCellWidth() * screen.getScaleX();
        int[] at = new int[2];
        screen.getLocationInWindow(at);
        // Presses the middle of the first column, 20 px below the screen's top, where Clock sits
        // at cell (0, 0).
        float x = at[0] + cellWidth / 2;
        float y = at[1] + 20;

        long down = SystemClock.uptimeMillis();
        touch(launcher, down, MotionEvent.ACTION_DOWN, x, y);
        // Holding 800 ms lets the press start a drag, which the next line asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertTrue(launcher.getDragController().isDragging());
        // Ten moves of a tenth of a cell each carry the icon one cell to the right. With a 200 px
        // shown cell, the finger goes to x + 20, x + 40, and so on up to x + 200, idling 30 ms
        // after each move.
        for (int step = 1; step <= 10; step++) {
            touch(launcher, down, MotionEvent.ACTION_MOVE, x + step * cellWidth / 10, y);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        }
        touch(launcher, down, MotionEvent.ACTION_UP, x + cellWidth, y);
        // The row's cellX is polled until it reads 1; a missing row reads -1 and keeps the wait
        // going.
        waitFor(() -> cellXInDatabase(launcher, clock) == 1);

        assertEquals(1, cellXInDatabase(launcher, clock));
    }

    @Test
    public void anAppDraggedOntoTheNewScreenIsStillShownThereAfterAReload() throws InterruptedException {
        Launcher launcher = startLauncher();
        ContentValues other = new ContentValues();
        other.put("title", "Maps");
        other.put("intent", "#Intent;component=com.example/.Maps;end");
        other.put("itemType", 1);
        // Maps takes cell (1, 0), so the first screen still holds an app once Clock moves off it.
        LauncherStartTest.putOnFirstScreen(launcher, other, 1, 0);
        long clock = putClockOnFirstScreen(launcher);
        startEditing(launcher);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Workspace workspace = launcher.getWorkspace();
        int[] at = new int[2];
        workspace.getCellScreen(0).getLocationInWindow(at);
        float x = at[0] + DeviceConfig.getCellWidth() * workspace.getCellScreen(0).getScaleX() / 2;

        // The Clock is held, carried to the right edge (which pages to the new screen) and dropped there.
        long down = SystemClock.uptimeMillis();
        touch(launcher, down, MotionEvent.ACTION_DOWN, x, at[1] + 20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        // The finger first moves 30 px, then jumps to 2 px inside the drag layer's right edge.
        touch(launcher, down, MotionEvent.ACTION_MOVE, x + 30, at[1] + 20);
        touch(launcher, down, MotionEvent.ACTION_MOVE, launcher.getDragLayer().getWidth() - 2, at[1] + 20);
        // The drop is made at the middle of the workspace's width, 100 px below the press.
        touch(launcher, down, MotionEvent.ACTION_UP, workspace.getWidth() / 2f, at[1] + 120);
        pressKey(launcher, KeyEvent.KEYCODE_BACK);
        // Keeps the current first CellLayout; the reload counts as done once index 0 holds a
        // different object and loading is off.
        CellLayout shownBefore = workspace.getCellLayout(0);
        launcher.getModel().forceReload(launcher, launcher.getLauncherMode());
        waitFor(() -> !launcher.isWorkspaceLoading() && workspace.getCellLayout(0) != shownBefore);

        // Still editing, the reloaded screens end with the empty one to drop on.
        assertTrue(shows(workspace.getCellLayout(1), clock));
    }

    @Test
    public void theNewScreenLeftEmptyIsNotShownAgainAfterAReload() throws InterruptedException {
        Launcher launcher = startLauncher();
        putClockOnFirstScreen(launcher);
        startEditing(launcher);
        Workspace workspace = launcher.getWorkspace();
        pressKey(launcher, KeyEvent.KEYCODE_BACK);
        waitFor(() -> workspace.getScreenCount() == 1);

        // The model deletes the screen's row on its worker thread; the reload comes after that.
        waitFor(() -> screenRows(launcher) == 1);
        CellLayout shownBefore = workspace.getCellLayout(0);
        launcher.getModel().forceReload(launcher, launcher.getLauncherMode());
        waitFor(() -> !launcher.isWorkspaceLoading() && workspace.getCellLayout(0) != shownBefore);

        // Only Clock's screen comes back, because the wait above left a single Screens row.
        assertEquals(1, workspace.getScreenCount());
    }

    /** Long-presses an empty cell, then taps the entry of the edit mode's strip titled so; answers the launcher. */
    private static Launcher tapEntry(Launcher launcher, int titleId) throws InterruptedException {
        startEditing(launcher);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The entry is found by its localized title inside the edit strip.
        View entry = LauncherStartTest.titled(launcher.getEditingEntryView(), launcher.getString(titleId));
        assertNotNull(entry);
        LauncherStartTest.tap(launcher, entry);
        return launcher;
    }

    /** The row titled so of the sheet shown last (a window of its own), or null. */
    private static View menuRow(Launcher launcher, int titleId) {
        return titledInSheet(launcher.getString(titleId));
    }

    private static View titledInSheet(String title) {
        // Sheets are dialogs with their own windows, so they are searched from the latest dialog's
        // decor view rather than the launcher's; before any dialog exists the answer is null.
        Dialog sheet = ShadowDialog.getLatestDialog();
        return sheet == null ? null : LauncherStartTest.titled(sheet.getWindow().getDecorView(), title);
    }

    /** A tap with a finger at the middle of the view, as the screen sends it to the view's window. */
    private static void tapInItsWindow(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // The coordinates from getLocationInWindow match the root view's frame, so the events go
        // to the view's own root, which may be a dialog's window.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idles 50 ms between down and up, well under the long-press timeout, so the gesture stays
        // a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // A View posts its click after ACTION_UP, so idling here runs the click before the caller
        // checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theWidgetsEntryOfTheStripOpensTheWidgetsPage() throws InterruptedException {
        // The system's widget picker is not installed: the launcher shows its own widgets page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Launcher launcher = tapEntry(startLauncher(), R.string.editing_entry_widgets);
        waitFor(launcher::isWidgetThumbnailViewShowing);

        assertTrue(launcher.isWidgetThumbnailViewShowing());
        // The launcher's own gadgets are offered with their names and pictures (the 2x1 clock here).
        waitFor(() -> gadgetCell(launcher.getWindow().getDecorView(), 4) != null);
        com.miui.home.launcher.widget.WidgetCell clock = gadgetCell(launcher.getWindow().getDecorView(), 4);
        assertEquals(launcher.getString(R.string.gadget_clock_label), clock.mItemTitle.getText().toString());
        // The preview image is set later than the title, so the test waits for it separately.
        waitFor(() -> clock.mItemPreview.getDrawable() != null);
        assertNotNull(clock.mItemPreview.getDrawable());
    }

    /** The shown cell of the widgets page that offers the gadget, or null. */
    private static com.miui.home.launcher.widget.WidgetCell gadgetCell(View view, int gadgetId) {
        // Matches a shown WidgetCell whose tag is a GadgetInfo with the given id; cells that are
        // not shown are passed over.
        if (view instanceof com.miui.home.launcher.widget.WidgetCell && view.isShown() && view.getTag() instanceof com.miui.home.launcher.gadget.GadgetInfo
                && ((com.miui.home.launcher.gadget.GadgetInfo) view.getTag()).getGadgetId() == gadgetId) {
            return (com.miui.home.launcher.widget.WidgetCell) view;
        }
        // Otherwise searches the children depth first, in child order, and answers the first
        // match; for a leaf view the instanceof check ends the loop at once.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            com.miui.home.launcher.widget.WidgetCell found = gadgetCell(((android.view.ViewGroup) view).getChildAt(i), gadgetId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theMenuOfTheStripsSettingsEntryClosesWhenMoreStartsTheSettings() throws InterruptedException {
        Launcher launcher = tapEntry(startLauncher(), R.string.editing_entry_settings);
        // Waits for both the menu flag and its More row, because the row is searched in the latest
        // dialog.
        waitFor(() -> launcher.getLauncherMenuHelper().isLauncherMenuShowing() && menuRow(launcher, R.string.launcher_menu_more) != null);
        assertTrue(launcher.getLauncherMenuHelper().isLauncherMenuShowing());

        tapInItsWindow(menuRow(launcher, R.string.launcher_menu_more));
        waitFor(() -> !launcher.getLauncherMenuHelper().isLauncherMenuShowing());

        // The activity started by More is checked by its action; getNextStartedActivity also takes
        // that intent off the shadow's queue.
        assertEquals("com.miui.home.Setting", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        assertFalse(launcher.getLauncherMenuHelper().isLauncherMenuShowing());
    }

    /** Writes a second screen holding the Maps app and waits until the launcher shows it. */
    private static long addSecondScreen(Launcher launcher) throws InterruptedException {
        ContentValues screen = new ContentValues();
        // A fixed id lets the new screen be found by getScreenIndexById and by the tag of its
        // preview cell.
        screen.put("_id", 900);
        // screenOrder 1 places the screen after the first one, at the index the wait below
        // expects.
        screen.put("screenOrder", 1);
        launcher.getContentResolver().insert(LauncherSettings.Screens.CONTENT_URI, screen);
        // Maps goes into column 0 of screen 900, so the new screen is not empty.
        LauncherStartTest.insertItem(900, "Maps", "#Intent;component=com.example/.Maps;end", 1, -100, 0, 0, 1);
        launcher.getModel().forceReload(launcher, launcher.getLauncherMode());
        waitFor(() -> !launcher.isWorkspaceLoading() && launcher.getWorkspace().getScreenIndexById(900) == 1);
        return 900;
    }

    @Test
    public void theDefaultScreenPickedInTheLauncherMenuIsShownAgainAfterARestart() throws InterruptedException {
        Launcher launcher = startLauncher();
        putClockOnFirstScreen(launcher);
        long second = addSecondScreen(launcher);
        tapEntry(launcher, R.string.editing_entry_settings);
        waitFor(() -> menuRow(launcher, R.string.default_screen_preview_title) != null);
        tapInItsWindow(menuRow(launcher, R.string.default_screen_preview_title));
        View preview = launcher.findViewById(R.id.default_screen_preview);
        // findViewWithTag compares with equals and second is boxed to a Long, so only a tag that
        // is a Long of value 900 matches.
        waitFor(() -> preview.isShown() && preview.findViewWithTag(second) != null);

        LauncherStartTest.tap(launcher, preview.findViewWithTag(second));
        // The tap must change the workspace's default screen at once, before the restart.
        assertEquals(second, launcher.getWorkspace().getDefaultScreenId());
        // Destroying every launcher and starting a new one makes the default screen come from
        // stored state rather than from the old Workspace object.
        LauncherStartTest.destroyLaunchers();
        Launcher restarted = startLauncher();

        // After the restart, both the screen's id and its index 1 must agree.
        assertEquals(second, restarted.getWorkspace().getCurrentScreenId());
        assertEquals(1, restarted.getWorkspace().getCurrentScreenIndex());
    }

    @Test
    public void theTransitionEffectPickedInTheLauncherMenuIsUsedAfterEditingAndARestart() throws InterruptedException {
        Launcher launcher = tapEntry(startLauncher(), R.string.editing_entry_settings);
        waitFor(() -> menuRow(launcher, R.string.launcher_menu_transition_effect) != null);
        tapInItsWindow(menuRow(launcher, R.string.launcher_menu_transition_effect));
        // Waits until the Cube choice appears in the latest dialog.
        waitFor(() -> titledInSheet("Cube") != null);
        // The choices stand in a strip, dark on the sheet's light panel.
        assertTrue(ShadowDialog.getLatestDialog().getWindow().getDecorView().getHeight() < launcher.getWindow().getDecorView().getHeight() / 2);
        // Color.luminance runs from 0 for black to 1 for white, so a value below 0.5 means dark
        // text.
        assertTrue(android.graphics.Color.luminance(((android.widget.TextView) titledInSheet("Cube")).getCurrentTextColor()) < 0.5f);

        tapInItsWindow(titledInSheet("Cube"));
        pressKey(launcher, KeyEvent.KEYCODE_BACK);
        waitFor(() -> !launcher.isInEditing());
        // The workspace must report the type picked with Cube once editing ends, and again after a
        // fresh start.
        assertEquals(2, launcher.getWorkspace().getScreenTransitionType());
        LauncherStartTest.destroyLaunchers();

        assertEquals(2, startLauncher().getWorkspace().getScreenTransitionType());
    }

    private static int screenRows(Launcher launcher) {
        // Counts every row of the Screens table, with no projection or filter.
        try (Cursor rows = launcher.getContentResolver().query(LauncherSettings.Screens.CONTENT_URI, null, null, null, null)) {
            return rows.getCount();
        }
    }

    private static boolean shows(CellLayout screen, long id) {
        for (int i = 0; i < screen.getChildCount(); i++) {
            Object tag = screen.getChildAt(i).getTag();
            // A child matches when its tag is an ItemInfo carrying the row id; children with other
            // tags or none are skipped.
            if (tag instanceof com.miui.home.model.api.ItemInfo && ((com.miui.home.model.api.ItemInfo) tag).id == id) {
                return true;
            }
        }
        return false;
    }

    private static int cellXInDatabase(Launcher launcher, long id) {
        try (Cursor row = launcher.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
                new String[]{"cellX"}, "_id=?", new String[]{String.valueOf(id)}, null)) {
            // Answers -1 when the row is missing, so a caller waiting for column 1 keeps waiting.
            return row.moveToFirst() ? row.getInt(0) : -1;
        }
    }
}
