/*
 * Opens a folder's edit sheet in a Robolectric launcher with real touches, then checks what
 * renaming, resizing, Cancel, Back, a downward swipe and the suggested-apps switch do to the
 * sheet, the folder icon and the folder's row in the favorites table. Each test first calls
 * openSheet, which installs an app, writes a folder row with two child rows, forces a model reload
 * and then runs editFolder's long-press-then-Edit sequence. openSheet also sets folderId, which
 * stored later uses to read the row back. LauncherStartTest supplies the touches, waits and view
 * lookups, and the After method destroys the launchers so each test starts its own.
 */
package com.miui.home.folder;

import static com.miui.home.launcher.LauncherStartTest.shown;
import static com.miui.home.launcher.LauncherStartTest.tap;
import static com.miui.home.launcher.LauncherStartTest.titled;
import static com.miui.home.launcher.LauncherStartTest.touch;
import static com.miui.home.launcher.LauncherStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.miui.home.app.R;
import com.miui.home.common.LauncherSettings;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherStartTest;

import java.time.Duration;

import miuix.slidingwidget.widget.SlidingButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The folder sheet the "Edit" item of a folder's shortcut menu opens, and the changes made there. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LauncherStartTest.NoTetheringShadow.class})
public class FolderEditTest {
    // PKG is installed with the label Clock in openSheet, and CLOCK points at that package's Main
    // activity.
    private static final String PKG = "com.example.clock";
    // Builds the launch intent in the URI form the favorites table stores; toUri(0) gives the
    // "#Intent;...;end" string with no scheme, the same form the Notes row uses.
    private static final String CLOCK = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setComponent(new ComponentName(PKG, PKG + ".Main")).toUri(0);
    private final Application app = RuntimeEnvironment.getApplication();
    // Set by openSheet and read by stored; if no row has this id, stored answers an empty string.
    private long folderId;

    @After
    public void destroyLauncher() {
        LauncherStartTest.destroyLaunchers();
    }

    /** The folder sheet shown on the launcher's drag layer, or null. */
    private static FolderSheet sheet(Launcher launcher) {
        // Only direct children of the drag layer are scanned, so a FolderSheet nested deeper is
        // not found and the method answers null.
        ViewGroup layer = launcher.getDragLayer();
        for (int i = 0; i < layer.getChildCount(); i++) {
            if (layer.getChildAt(i) instanceof FolderSheet) {
                return (FolderSheet) layer.getChildAt(i);
            }
        }
        return null;
    }

    /** Writes a row of the first screen or of a folder; answers its id. */
    private long insert(Launcher launcher, String title, String intent, int itemType, long container, int cellX, int span) {
        // The row goes on the screen at index 0, in row 0, at the given column and span.
        return LauncherStartTest.insertItem(launcher.getWorkspace().getScreenIdByIndex(0), title, intent, itemType,
                container, cellX, 0, span);
    }

    /** Starts the launcher with the folder Tools (Clock, Notes) of the type and span on the first screen and opens its sheet. */
    private Launcher openSheet(int folderType, int span) throws InterruptedException {
        LauncherStartTest.installLauncherApp(PKG, "Clock");
        Launcher launcher = LauncherStartTest.startLoadedLauncher();
        // The folder row is written first because its returned id becomes the container of the two
        // app rows that follow.
        folderId = insert(launcher, "Tools", null, folderType, -100, 0, span);
        // Clock takes column 0 and Notes column 1, so the two children sit in different cells of
        // the folder.
        insert(launcher, "Clock", CLOCK, 0, folderId, 0, 1);
        insert(launcher, "Notes", "#Intent;component=com.example/.Notes;end", 1, folderId, 1, 1);
        // Rows written straight into the provider reach the screen only after this reload; the
        // wait then holds until the Tools icon is shown, so editFolder can find it.
        launcher.getModel().forceReload(launcher, launcher.getLauncherMode());
        waitFor(() -> shown(launcher, "Tools") != null);
        editFolder(launcher);
        return launcher;
    }

    private Launcher openSheet() throws InterruptedException {
        // The default folder uses type 2 and span 1, the small folder that the big-size test turns
        // into type 21 with spans 2 and 2.
        return openSheet(2, 1);
    }

    /** Long-presses the folder Tools with a finger and taps "Edit" in its menu; waits for the sheet. */
    private void editFolder(Launcher launcher) throws InterruptedException {
        View folder = shown(launcher, "Tools");
        int[] at = new int[2];
        // Window coordinates are used because touch delivers events to the launcher's window, so
        // the press lands at the icon's centre.
        folder.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        touch(launcher, down, MotionEvent.ACTION_DOWN, at[0] + folder.getWidth() / 2f, at[1] + folder.getHeight() / 2f);
        // Idles the main looper for 800 ms with the finger down, so the press is held long enough
        // to count as a long press before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        touch(launcher, down, MotionEvent.ACTION_UP, at[0] + folder.getWidth() / 2f, at[1] + folder.getHeight() / 2f);
        // Tapping Edit waits until the shortcut menu is visible and no drag is running, so no drag
        // is still in progress when the tap is sent.
        waitFor(() -> launcher.getShortcutMenuLayer().isShortcutMenuVisible() && !launcher.getDragController().isDragging());
        // Edit is found by its localized title inside the shortcut menu layer.
        tap(launcher, titled(launcher.getShortcutMenuLayer(), app.getString(R.string.edit)));
        waitFor(() -> sheet(launcher) != null && sheet(launcher).isShown());
    }

    /** The folder's row: the named columns, joined with blanks. */
    private String stored(String columns) {
        // Splits the column list on ", ", so callers pass text such as "itemType, spanX, spanY",
        // and the id argument selects only the folder's row.
        try (Cursor row = app.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
                columns.split(", "), "_id=?", new String[]{String.valueOf(folderId)}, null)) {
            StringBuilder values = new StringBuilder();
            // The condition calls moveToFirst on every pass, which keeps the cursor on the single
            // row; with no row the loop never runs. For columns holding 21, 2 and 2 the result is
            // "21 2 2".
            for (int i = 0; row.moveToFirst() && i < row.getColumnCount(); i++) {
                values.append(i == 0 ? "" : " ").append(row.getString(i));
            }
            return values.toString();
        }
    }

    @Test
    public void tappingEditShowsTheFolderSheetWithTheFoldersName() throws InterruptedException {
        Launcher launcher = openSheet();

        FolderSheet sheet = sheet(launcher);
        assertNotNull(sheet);
        assertTrue(sheet.isShown());
        assertNotNull(titled(sheet, "Tools"));
        // While the sheet is shown, the workspace behind it is hidden.
        assertFalse(launcher.getWorkspace().isShown());
    }

    @Test
    public void aNewNameConfirmedWithOkReachesTheFolderIconAndItsRow() throws InterruptedException {
        Launcher launcher = openSheet();
        FolderSheet sheet = sheet(launcher);

        // Tapping the title switches the sheet to its rename field, which must be shown before
        // text is set in it.
        tap(launcher, sheet.findViewById(R.id.title));
        EditText name = sheet.findViewById(R.id.rename_edit);
        assertTrue(name.isShown());
        name.setText("Work");
        tap(launcher, sheet.findViewById(R.id.folder_picker_ok));
        // Waits for both the renamed icon and the stored title, so neither assertion below runs
        // before its own update has arrived.
        waitFor(() -> shown(launcher, "Work") != null && "Work".equals(stored("title")));

        assertNull(sheet(launcher));
        assertEquals("Work", ((FolderIcon) shown(launcher, "Work")).getTitle().toString());
        assertEquals("Work", stored("title"));
    }

    @Test
    public void pickingTheBigSizeWithOkTurnsTheFolderIntoA2x2Folder() throws InterruptedException {
        Launcher launcher = openSheet();
        FolderSheet sheet = sheet(launcher);

        tap(launcher, sheet.findViewById(R.id.big_folder_check_box));
        tap(launcher, sheet.findViewById(R.id.folder_picker_ok));
        // As with renaming, the wait covers both the new icon class and the stored type and spans.
        waitFor(() -> shown(launcher, "Tools") instanceof FolderIcon2x2_4 && "21 2 2".equals(stored("itemType, spanX, spanY")));

        assertNull(sheet(launcher));
        assertTrue(shown(launcher, "Tools") instanceof FolderIcon2x2_4);
        assertEquals("21 2 2", stored("itemType, spanX, spanY"));
    }

    @Test
    public void cancelClosesTheSheetAndKeepsTheOldName() throws InterruptedException {
        Launcher launcher = openSheet();
        FolderSheet sheet = sheet(launcher);

        tap(launcher, sheet.findViewById(R.id.title));
        ((EditText) sheet.findViewById(R.id.rename_edit)).setText("Work");
        tap(launcher, sheet.findViewById(R.id.folder_picker_cancel));
        waitFor(() -> sheet(launcher) == null);

        assertNull(sheet(launcher));
        assertTrue(launcher.getWorkspace().isShown());
        assertNotNull(shown(launcher, "Tools"));
        // The stored row keeps the old title as well as the icon.
        assertEquals("Tools", stored("title"));
    }

    @Test
    public void theBackKeyClosesTheSheet() throws InterruptedException {
        Launcher launcher = openSheet();

        // Back is sent straight to the activity as a press followed by a release.
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitFor(() -> sheet(launcher) == null);

        assertNull(sheet(launcher));
        assertTrue(launcher.getWorkspace().isShown());
    }

    @Test
    public void swipingTheSheetDownByItsHandleClosesIt() throws InterruptedException {
        Launcher launcher = openSheet();
        View handle = sheet(launcher).findViewById(R.id.folder_picker_drag_line);
        int[] at = new int[2];
        handle.getLocationInWindow(at);
        float x = at[0] + handle.getWidth() / 2f;
        float y = at[1] + handle.getHeight() / 2f;
        // The swipe aims 10 px above the bottom of the window, so the last move still falls inside
        // it.
        int bottom = launcher.getWindow().getDecorView().getHeight() - 10;

        long down = SystemClock.uptimeMillis();
        touch(launcher, down, MotionEvent.ACTION_DOWN, x, y);
        // Five moves, each a fifth of the way. For example, from y = 1000 toward a bottom of 2000
        // they land at 1200, 1400, 1600, 1800 and 2000.
        for (int i = 1; i <= 5; i++) {
            touch(launcher, down, MotionEvent.ACTION_MOVE, x, y + (bottom - y) * i / 5);
        }
        touch(launcher, down, MotionEvent.ACTION_UP, x, bottom);
        waitFor(() -> sheet(launcher) == null);

        assertNull(sheet(launcher));
        assertTrue(launcher.getWorkspace().isShown());
    }

    @Test
    public void suggestedAppsTurnedOnForABigFolderStayOnWhenItIsEditedAgain() throws InterruptedException {
        // Opens a folder that is already stored with type 21 and span 2, the values the big-size
        // test expects after OK, with the switch starting off.
        Launcher launcher = openSheet(21, 2);
        SlidingButton suggest = sheet(launcher).findViewById(R.id.app_predict_sliding_button);
        assertFalse(suggest.isChecked());

        // The tap goes to the switch's whole row, not to the sliding button itself.
        tap(launcher, sheet(launcher).findViewById(R.id.folder_picker_app_predict));
        tap(launcher, sheet(launcher).findViewById(R.id.folder_picker_ok));
        waitFor(() -> sheet(launcher) == null && shown(launcher, "Tools") != null);
        // Opening the sheet a second time reads the saved setting back into the switch, which the
        // assertion then checks.
        editFolder(launcher);

        assertTrue(((SlidingButton) sheet(launcher).findViewById(R.id.app_predict_sliding_button)).isChecked());
    }
}
