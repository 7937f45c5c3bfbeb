/*
 * Drives edit-mode multi-select on the home screen with real touches: selectClockAndMaps starts
 * the launcher, writes Clock and Maps rows into cells (0,0) and (1,0) of the first screen,
 * reloads, enters edit mode with a long press on an empty cell and taps both apps. Each test then
 * checks the result by reading the Favorites rows back through column, container, itemType and
 * place. The clock and maps fields carry the row ids from the setup to those queries, and the
 * @After method destroys the launcher between tests.
 */
package com.miui.home.launcher.multiselect;

import static com.miui.home.launcher.LauncherStartTest.shown;
import static com.miui.home.launcher.LauncherStartTest.tap;
import static com.miui.home.launcher.LauncherStartTest.touch;
import static com.miui.home.launcher.LauncherStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.miui.home.R;
import com.miui.home.common.LauncherSettings;
import com.miui.home.launcher.BaseProgressShortcutIcon;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherStartTest;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Selecting several apps while editing the home screen, through touches on the launcher's window. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LauncherStartTest.NoTetheringShadow.class)
public class MultiSelectTest {

    /**
     * Set by selectClockAndMaps; every test calls it first.
     */
    private Launcher launcher;
    /**
     * Row ids of the two apps, taken from the insert URIs.
     */
    private long clock;
    private long maps;

    /**
     * Destroys the launchers after each test, so that each test's setup starts a fresh one.
     */
    @After
    public void destroyLauncher() {
        LauncherStartTest.destroyLaunchers();
    }

    /**
     * Writes an app row for component com.example/.<title> with itemType 1 into cell (cellX, 0) of
     * the first screen, and answers the new row's id parsed from the returned URI.
     */
    private long putApp(String title, int cellX) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("intent", "#Intent;component=com.example/." + title + ";end");
        values.put("itemType", 1);
        return ContentUris.parseId(LauncherStartTest.putOnFirstScreen(launcher, values, cellX, 0));
    }

    /** Starts the home screen with Clock and Maps on its first row, long-presses an empty cell to edit and taps both apps. */
    private void selectClockAndMaps() throws InterruptedException {
        // The rows are written after the start, so the forceReload is what puts them on screen.
        // The wait also covers the workspace finishing its load.
        launcher = LauncherStartTest.startLoadedLauncher();
        clock = putApp("Clock", 0);
        maps = putApp("Maps", 1);
        launcher.getModel().forceReload(launcher, launcher.getLauncherMode());
        waitFor(() -> !launcher.isWorkspaceLoading() && shown(launcher, "Clock") != null && shown(launcher, "Maps") != null);
        LauncherStartTest.longPressAnEmptyCell(launcher);
        // Half a second lets the edit mode settle before the taps, which toggle each app's checked
        // state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        tap(launcher, shown(launcher, "Clock"));
        tap(launcher, shown(launcher, "Maps"));
    }

    @Test
    public void tappingTwoAppsWhileEditingChecksBoth() throws InterruptedException {
        selectClockAndMaps();

        // Both icons stay checked together: the second tap did not clear the first.
        assertTrue(((BaseProgressShortcutIcon) shown(launcher, "Clock")).isChecked());
        assertTrue(((BaseProgressShortcutIcon) shown(launcher, "Maps")).isChecked());
    }

    @Test
    public void theGroupButtonPutsTheCheckedAppsIntoANewFolder() throws InterruptedException {
        selectClockAndMaps();
        // The group button is expected to be shown while apps are checked.
        View group = launcher.findViewById(R.id.edit_mode_group_container);
        assertTrue(group.isShown());

        tap(launcher, group);
        // container(clock) is the id of the row that now holds Clock, and itemType reads that row.
        // The wait ends once that row has itemType 2 and Maps also sits in a positive container.
        waitFor(() -> itemType(container(clock)) == 2 && container(maps) > 0);

        assertEquals(container(clock), container(maps));
        assertEquals(2, itemType(container(clock)));
    }

    @Test
    public void twoCheckedAppsDraggedTogetherLandInNeighbouringCellsFromTheDropCell() throws InterruptedException {
        selectClockAndMaps();
        View held = shown(launcher, "Clock");
        // A cell's height in window pixels is the configured height times the screen's vertical
        // scale in edit mode.
        float cellHeight = DeviceConfig.getCellHeight() * launcher.getWorkspace().getCellScreen(0).getScaleY();
        int[] at = new int[2];
        held.getLocationInWindow(at);
        // The grab point is at the icon's horizontal centre as drawn and 20 px below its top, so
        // it falls on the icon.
        float x = at[0] + held.getWidth() * held.getScaleX() / 2;
        float y = at[1] + 20;

        // Clock is carried down; Maps, checked with it, comes along.
        long down = SystemClock.uptimeMillis();
        // The finger is held for 800 ms so the press becomes a drag. Ten moves of a fifth of a
        // cell each then carry it two cells down. With a 100 px cell, the moves reach y+20, y+40
        // and so on up to y+200, where the finger lifts.
        touch(launcher, down, MotionEvent.ACTION_DOWN, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        for (int step = 1; step <= 10; step++) {
            touch(launcher, down, MotionEvent.ACTION_MOVE, x, y + step * 2 * cellHeight / 10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        }
        touch(launcher, down, MotionEvent.ACTION_UP, x, y + 2 * cellHeight);
        // column answers -1 until a row exists, so the wait needs both rows below the first row.
        waitFor(() -> column(clock, "cellY") > 0 && column(maps, "cellY") > 0);

        // Clock is at the drop cell, below the first row; Maps is in the next cell, not in the first free one (0,0).
        assertEquals(0, column(clock, "cellX"));
        // Clock lands in column 0 of a lower row.
        assertTrue(column(clock, "cellY") > 0);
        // place formats the cell as "x,y", so Maps must be in column 1 of Clock's row.
        assertEquals("1," + column(clock, "cellY"), place(maps));
    }

    @Test
    public void twoCheckedAppsDroppedTogetherTellTheDropAnimationsEndOnce() throws InterruptedException {
        selectClockAndMaps();
        int[] finished = new int[1];
        // Counts how many times the drag controller reports that its drop animations have ended.
        launcher.getDragController().addDragAnimationListener(() -> finished[0]++);
        float[] from = LauncherStartTest.centre(shown(launcher, "Clock"));
        float cellHeight = DeviceConfig.getCellHeight() * launcher.getWorkspace().getCellScreen(0).getScaleY();

        // The helper drags Clock to a point two scaled cells straight below its centre, and Maps
        // comes with it.
        LauncherStartTest.drag(launcher, shown(launcher, "Clock"), () -> new float[]{from[0], from[1] + 2 * cellHeight});
        waitFor(() -> column(clock, "cellY") > 0 && column(maps, "cellY") > 0);
        // One more second lets any late second report arrive before the count is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Two items were dropped, but the end is reported once.
        assertEquals(1, finished[0]);
    }

    @Test
    public void removingTwoCheckedAppsThatMayBeHiddenHidesBoth() throws InterruptedException {
        // Their package lets the launcher hide its icons and asks for no second confirmation.
        PackageInfo example = new PackageInfo();
        // The package is installed before the launcher starts, with the metadata flag that the
        // existing comment describes. Both apps belong to it because putApp uses com.example for
        // every row.
        example.packageName = "com.example";
        example.applicationInfo = new ApplicationInfo();
        example.applicationInfo.packageName = "com.example";
        example.applicationInfo.metaData = new Bundle();
        example.applicationInfo.metaData.putBoolean("app_hide_enable", true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(example);
        selectClockAndMaps();

        // With both apps checked, tapping the uninstall target opens one dialog for both, and its
        // positive button confirms the removal.
        tap(launcher, launcher.findViewById(R.id.uninstall_drop_target));
        AlertDialog remove = (AlertDialog) ShadowDialog.getLatestDialog();
        remove.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        waitFor(() -> hidden("Clock") && hidden("Maps"));
        assertTrue(hidden("Clock"));
        assertTrue(hidden("Maps"));
    }

    /**
     * Asks the app-hide provider about one activity of com.example for serial "0". Only a bundle
     * whose result is the string "true" counts as hidden; a null answer counts as not hidden.
     */
    private boolean hidden(String activity) {
        Bundle app = new Bundle();
        app.putString("packageName", "com.example");
        app.putString("activityName", "com.example." + activity);
        app.putString("serialNumber", "0");
        Bundle answer = launcher.getContentResolver().call("com.miui.home.app.hide", "isAppHidded", null, app);
        return answer != null && "true".equals(answer.getString("result"));
    }

    /**
     * Answers the row's cell as "cellX,cellY".
     */
    private String place(long id) {
        return column(id, "cellX") + "," + column(id, "cellY");
    }

    private int container(long id) {
        return (int) column(id, "container");
    }

    /**
     * Reads one column of the row with that id. Answers -1 when there is no such row; the cursor
     * is closed by try-with-resources.
     */
    private long column(long id, String name) {
        try (Cursor row = launcher.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
                new String[]{name}, "_id=?", new String[]{String.valueOf(id)}, null)) {
            return row.moveToFirst() ? row.getLong(0) : -1;
        }
    }

    private int itemType(long id) {
        return (int) column(id, "itemType");
    }
}

