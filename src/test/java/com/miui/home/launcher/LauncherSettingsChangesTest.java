/*
 * Starts the home screen, opens the app's own settings activities through Robolectric, clicks
 * preferences or moves the icon size bar, then waits until the running launcher or its database
 * shows the change. Class-level shadows make this launcher the default home and store settings
 * written for user -2 as this user's. The @After step clears the changed settings before it
 * refreshes the launcher's static copies of them, removes the forced preferences, destroys the
 * launchers and clears the activity-context property. Helpers place apps on the first screen, find
 * views inside settings pages and read a row's cellX back.
 */
package com.miui.home.launcher;

import static com.miui.home.launcher.LauncherStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.os.UserHandle;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;

import com.miui.home.R;
import com.miui.home.common.LauncherSettings;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.searchbarconfig.SearchBarConfig;
import com.miui.home.common.utils.LockScreenUtils;
import com.miui.home.common.utils.PreferenceUtils;
import com.miui.home.isolate.Utils.LauncherUtilities;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.lockdevice.LockDeviceAdminReceiver;
import com.miui.home.lockdevice.OneKeyLockerActivity;
import com.miui.home.model.api.ItemInfo;
import com.miui.home.settings.IconCustomizeActivity;
import com.miui.home.settings.IconSizeSeekBar;
import com.miui.home.settings.MiuiHomeSettingActivity;
import com.miui.home.settings.SearchSettingsActivity;
import com.miui.launcher.utils.LauncherUtils;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import miuix.appcompat.app.AlertDialog;

/** Settings screens that change the running home screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LauncherStartTest.NoTetheringShadow.class, LauncherSettingsChangesTest.DefaultHomeShadow.class,
        LauncherSettingsChangesTest.CurrentUserSettingsShadow.class})
public class LauncherSettingsChangesTest {
    /** This launcher is the device's default home, as the settings screens check. */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class DefaultHomeShadow extends ShadowApplicationPackageManager {
        @Implementation
        protected ComponentName getHomeActivities(List<ResolveInfo> outActivities) {
            // Always reports the Launcher component and leaves outActivities unfilled.
            return new ComponentName(RuntimeEnvironment.getApplication(), Launcher.class);
        }
    }

    /** The settings provider stores a setting written for the current user (-2) as this user's, as on a device. */
    @Implements(Settings.System.class)
    public static class CurrentUserSettingsShadow extends ShadowSettings.ShadowSystem {
        @Implementation
        protected static boolean putStringForUser(ContentResolver resolver, String name, String value, int user) {
            // Only -2 is mapped to the calling user; any other user id is passed through
            // unchanged.
            return ShadowSettings.ShadowSystem.putStringForUser(resolver, name, value, user == -2 ? UserHandle.myUserId() : user);
        }

        @Implementation
        protected static String getStringForUser(ContentResolver resolver, String name, int user) {
            // The same mapping as putStringForUser, so a value written for -2 reads back under
            // either id.
            return ShadowSettings.ShadowSystem.getStringForUser(resolver, name, user == -2 ? UserHandle.myUserId() : user);
        }
    }

    @After
    public void destroyLauncher() {
        // The app's preference holders outlive the test: the chosen grid and icon size are taken back.
        PreferenceUtils.getInstance().removeForce("pref_key_cell_x");
        // The settings the tests change go back to their defaults, and so do the launcher's static copies.
        Context app = RuntimeEnvironment.getApplication();
        for (String key : new String[]{"key_home_screen_search_bar", "miui_home_lock_screen_cells",
                "miui_home_enable_auto_fill_empty_cells", "lock_screen_mode"}) {
            Settings.System.putString(app.getContentResolver(), key, null);
        }
        // These refreshes come after the settings are cleared, because they reload the launcher's
        // static copies from those settings.
        SearchBarConfig.refreshSearchBarType();
        LauncherUtilities.refreshScreenCellsLocked(app);
        Utilities.refreshAutoFillEmpty(app);
        Utilities.refreshDoubleTapLock(app);
        LockScreenUtils.setHasShowScreenLockedToast(false);
        PreferenceUtils.getInstance().removeForce("icon_size_scale");
        com.miui.home.launcher.common.PreferenceUtils.getInstance().removeForce("icon_size_scale");
        LauncherStartTest.destroyLaunchers();
        // Undoes the property that openScreenLayoutSetting sets, so later tests build activities
        // the default way.
        System.clearProperty("robolectric.createActivityContexts");
    }

    /** The home screen, loaded; the settings screens act on it while it runs. */
    private static Launcher startLauncher() throws InterruptedException {
        return LauncherStartTest.startLoadedLauncher();
    }

    /** The settings page of the screen, which a user sees once the screen is set up. */
    private static PreferenceFragmentCompat settings(FragmentActivity activity) {
        // Idling first lets the activity's fragment transaction commit, so the preference fragment
        // is found in android.R.id.content.
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** The first view of the type under the view, or null. */
    private static <T extends View> T find(View view, Class<T> type) {
        // A depth-first search in child order. The starting view is returned itself when it
        // already has the type.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Opens the home settings and taps "Screen layout". The settings screen gets an activity context as
     * on a device (Robolectric's option), as the screen sends the HOME key to the display it is on.
     */
    private static void openScreenLayoutSetting() {
        // Must be set before buildActivity, because it decides how the activity's context is
        // created.
        System.setProperty("robolectric.createActivityContexts", "true");
        MiuiHomeSettingActivity screen = Robolectric.buildActivity(MiuiHomeSettingActivity.class).setup().get();
        settings(screen).findPreference("screen_cell_config").performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the icon settings, moves the size bar to the progress and leaves the screen. The home screen
     * reloads from the model's worker thread, so until then it still shows the old icons: waits for them to go.
     */
    private static void chooseIconSize(Launcher launcher, int progress) throws InterruptedException {
        // Views are compared by identity: the reload creates a new view for the Clock, which is
        // the signal that the new size has been applied.
        View before = LauncherStartTest.shown(launcher, "Clock");
        ActivityController<IconCustomizeActivity> screen = Robolectric.buildActivity(IconCustomizeActivity.class).setup();
        find(settings(screen.get()).getView(), IconSizeSeekBar.class).setProgress(progress);
        // Pausing stands for leaving the screen, which is when this test expects the new size to
        // reach the home screen.
        screen.pause();
        waitFor(() -> LauncherStartTest.shown(launcher, "Clock") != before);
    }

    /** The width of the Clock icon once the home screen has reloaded. */
    private static int clockWidth(Launcher launcher) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first runs posted work. The wait then covers both the end of loading and the new
        // Clock view.
        waitFor(() -> !launcher.isWorkspaceLoading() && LauncherStartTest.shown(launcher, "Clock") != null);
        return ((ItemIcon) LauncherStartTest.shown(launcher, "Clock")).getIconWidth();
    }

    @Test
    public void theSmallestIconSizeGivesIconsNoLargerThanAtTheStartAndSmallerThanTheLargest() throws InterruptedException {
        Launcher launcher = startLauncher();
        // Places the Clock shortcut at column 1 of the first row.
        showApp(launcher, "Clock", 1);
        int atStart = clockWidth(launcher);
        chooseIconSize(launcher, 1000);
        int largest = clockWidth(launcher);

        chooseIconSize(launcher, 0);
        int smallest = clockWidth(launcher);
        // The smallest size must be strictly smaller than the largest, but only at most the size
        // at start, so the start may already be the smallest.
        assertTrue(smallest < largest);
        assertTrue(smallest <= atStart);
    }

    @Test
    public void choosingALargerIconSizeReloadsTheHomeScreenIconsLarger() throws InterruptedException {
        Launcher launcher = startLauncher();
        // Unlike showApp, this row is itemType 0 and names the component of an installed app.
        LauncherStartTest.installLauncherApp("com.example.clock", "Clock");
        ContentValues values = new ContentValues();
        values.put("title", "Clock");
        values.put("intent", "#Intent;component=com.example.clock/.Main;end");
        values.put("itemType", 0);
        LauncherStartTest.putOnFirstScreen(launcher, values, 1, 1);
        launcher.getModel().forceReload(launcher, launcher.getLauncherMode());
        waitFor(() -> LauncherStartTest.shown(launcher, "Clock") != null);
        int before = ((ItemIcon) LauncherStartTest.shown(launcher, "Clock")).getIconWidth();

        ActivityController<IconCustomizeActivity> screen = Robolectric.buildActivity(IconCustomizeActivity.class).setup();
        IconSizeSeekBar bar = find(settings(screen.get()).getView(), IconSizeSeekBar.class);
        // The bar is moved to its maximum, read from the bar itself.
        bar.setProgress(bar.getMax());
        screen.pause();
        // The lambda looks the view up on each poll, because the reload replaces it.
        waitFor(() -> ((ItemIcon) LauncherStartTest.shown(launcher, "Clock")).getIconWidth() > before);
        assertTrue(((ItemIcon) LauncherStartTest.shown(launcher, "Clock")).getIconWidth() > before);
    }

    @Test
    public void turningTheSearchBarOffHidesItOnTheRunningHomeScreen() throws InterruptedException {
        Launcher launcher = startLauncher();
        // The same bar view is kept and expected to change its visibility, not to be replaced.
        View bar = launcher.getSearchBarContainer();
        assertEquals(View.VISIBLE, bar.getVisibility());
        SearchSettingsActivity screen = Robolectric.buildActivity(SearchSettingsActivity.class).setup().get();
        settings(screen).findPreference("search_settings_check_box_preference").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Turning the large bar off changes the grid, so the screen asks first.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> bar.getVisibility() != View.VISIBLE);
        // The check is specifically for INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, bar.getVisibility());
    }

    /** Opens the home settings and taps the entry with the key. */
    private static void tapHomeSetting(String key) {
        MiuiHomeSettingActivity screen = Robolectric.buildActivity(MiuiHomeSettingActivity.class).setup().get();
        settings(screen).findPreference(key).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app's row written at the cell of the first screen, shown; answers its id. */
    private static long showApp(Launcher launcher, String title, int cellX) throws InterruptedException {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("intent", "#Intent;component=com.example/." + title + ";end");
        values.put("itemType", 1);
        // The row goes to (cellX, 0) of the first screen, and its id is parsed from the returned
        // Uri.
        long id = ContentUris.parseId(LauncherStartTest.putOnFirstScreen(launcher, values, cellX, 0));
        launcher.getModel().forceReload(launcher, launcher.getLauncherMode());
        waitFor(() -> LauncherStartTest.shown(launcher, title) != null);
        return id;
    }

    /** Picks the grid of that many columns in the screen-layout preview and confirms it. */
    private static void chooseColumns(Launcher launcher, int columns) {
        openScreenLayoutSetting();
        // Preview screens are indexed from the minimum column count. With a minimum of 4, choosing
        // 5 columns clicks index 1.
        launcher.getLayoutPreviewView().getScreen(columns - DeviceConfigs.getCellCountXMin()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int cellXInDatabase(long id) {
        try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
                new String[]{"cellX"}, "_id=?", new String[]{String.valueOf(id)}, null)) {
            // Returns -1 when the row no longer exists, which the removal test relies on.
            return row.moveToFirst() ? row.getInt(0) : -1;
        }
    }

    @Test
    public void aLockedLayoutRefusesToMoveAnAppAndSaysSo() throws InterruptedException {
        Launcher launcher = startLauncher();
        long clock = showApp(launcher, "Clock", 1);
        tapHomeSetting("lock_screen_cells_pref");
        // The tap toggles the lock, and the wait is for the launcher's static flag rather than for
        // the stored setting.
        waitFor(LauncherUtilities::isScreenCellsLocked);

        View icon = LauncherStartTest.shown(launcher, "Clock");
        float[] from = LauncherStartTest.centre(icon);
        // The drop point is one icon width left of the icon's centre, towards column 0.
        LauncherStartTest.drag(launcher, icon, () -> new float[]{from[0] - icon.getWidth(), from[1]});
        waitFor(() -> !launcher.getDragController().isDragging());
        // Reloading from the database makes the shown tag reflect the stored cell, not a position
        // the drag left only in the view.
        launcher.getModel().forceReload(launcher, launcher.getLauncherMode());
        waitFor(() -> LauncherStartTest.shown(launcher, "Clock") != null);

        assertEquals(1, cellXInDatabase(clock));
        assertEquals(1, ((ItemInfo) LauncherStartTest.shown(launcher, "Clock").getTag()).cellX);
        // The refused move must also show the locked-screen toast.
        assertEquals(launcher.getString(com.miui.home.common.R.string.screen_locked_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withFillEmptyCellsTurnedOnRemovingAnAppMovesTheNextOneIntoItsCell() throws InterruptedException {
        // The user had turned the fill off; the settings turn it on.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "miui_home_enable_auto_fill_empty_cells", 0);
        Launcher launcher = startLauncher();
        // Notes sits at column 1 and Clock at column 2, so removing Notes frees the cell directly
        // before Clock.
        long notes = showApp(launcher, "Notes", 1);
        long clock = showApp(launcher, "Clock", 2);
        tapHomeSetting("auto_fill_empty_pref");
        waitFor(Utilities::enableAutoFillEmpty);

        View icon = LauncherStartTest.shown(launcher, "Notes");
        int[] at = new int[2];
        icon.getLocationInWindow(at);
        // Long-presses the centre of the Notes icon in window coordinates, which opens its
        // shortcut menu.
        LauncherStartTest.longPress(launcher, at[0] + icon.getWidth() / 2f, at[1] + icon.getHeight() / 2f);
        // The wait requires that no drag is active as well as the menu being visible, so the tap
        // that follows goes to the menu.
        waitFor(() -> launcher.getShortcutMenuLayer().isShortcutMenuVisible() && !launcher.getDragController().isDragging());
        LauncherStartTest.tap(launcher, LauncherStartTest.titled(launcher.getShortcutMenuLayer(),
                launcher.getString(R.string.system_shortcuts_icon_remove)));
        // Waits until the Clock row moves from column 2 into column 1.
        waitFor(() -> cellXInDatabase(clock) == 1);

        // The removed Notes row is gone, so the lookup returns -1.
        assertEquals(-1, cellXInDatabase(notes));
        assertEquals(1, cellXInDatabase(clock));
        assertEquals(1, ((ItemInfo) LauncherStartTest.shown(launcher, "Clock").getTag()).cellX);
    }

    @Test
    public void withDoubleTapToLockOnADoubleTapOnAnEmptyPlaceLocksTheScreen() throws InterruptedException {
        Launcher launcher = startLauncher();
        tapHomeSetting("gesture_control_check");
        waitFor(LauncherUtils::isDoubleTapLock);
        // Clearing the started activities makes the next started activity the one the double tap
        // caused.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        CellLayout screen = launcher.getCurrentCellLayout();
        int[] at = new int[2];
        screen.getLocationInWindow(at);
        // The tap point is 60% across and 25% down the cell layout, a spot this test treats as
        // empty.
        float x = at[0] + screen.getWidth() * 0.6f;
        float y = at[1] + screen.getHeight() * 0.25f;
        for (int tap = 0; tap < 2; tap++) {
            // Each tap's down and up share the same down time. The 50 ms idles advance the main
            // looper clock between events.
            long down = SystemClock.uptimeMillis();
            LauncherStartTest.touch(launcher, down, MotionEvent.ACTION_DOWN, x, y);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            LauncherStartTest.touch(launcher, down, MotionEvent.ACTION_UP, x, y);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OneKeyLockerActivity.class.getName(), started.getComponent().getClassName());

        // With the app's device admin on, the locker locks the screen.
        Context app = RuntimeEnvironment.getApplication();
        // With the app's device admin active, the locker activity can lock the screen.
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(new ComponentName(app, LockDeviceAdminReceiver.class));
        // The locker is built with the exact intent that the double tap started.
        Robolectric.buildActivity(OneKeyLockerActivity.class, started).setup();
        assertTrue(app.getSystemService(KeyguardManager.class).isKeyguardLocked());
    }

    @Test
    public void screenLayoutSettingShowsTheLayoutPreviewOnTheHomeScreen() throws InterruptedException {
        Launcher launcher = startLauncher();
        openScreenLayoutSetting();
        assertEquals(View.VISIBLE, launcher.getLayoutPreviewView().getVisibility());
        // The preview must offer more than one grid to pick from.
        assertTrue(launcher.getLayoutPreviewView().getScreenCount() > 1);
    }

    @Test
    public void pickingAnotherGridInThePreviewAsksThenStoresIt() throws InterruptedException {
        Launcher launcher = startLauncher();
        openScreenLayoutSetting();
        LayoutPreviewView preview = launcher.getLayoutPreviewView();
        // Chooses index 1 when the current grid is already the minimum, and 0 otherwise, so the
        // pick always differs from the current grid. With a minimum of 4: a current grid of 4
        // picks 5 columns, and a current grid of 5 picks 4.
        int picked = DeviceConfigs.getCellCountX() == DeviceConfigs.getCellCountXMin() ? 1 : 0;
        preview.getScreen(picked).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirmation = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirmation.isShowing());
        confirmation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The stored column count is the minimum plus the picked index.
        assertEquals(DeviceConfigs.getCellCountXMin() + picked, PreferenceUtils.getInt(launcher, "pref_key_cell_x", -1));
        // The running home screen takes the new grid at once.
        assertEquals(DeviceConfigs.getCellCountXMin() + picked, DeviceConfigs.getCellCountX());
    }

    @Test
    public void aFiveColumnGridKeepsTheAppsOverARestart() throws InterruptedException {
        Launcher launcher = startLauncher();
        showApp(launcher, "Clock", 1);
        chooseColumns(launcher, 5);
        // Waits for the reload with the new grid to finish before the restart.
        waitFor(() -> !launcher.isWorkspaceLoading() && LauncherStartTest.shown(launcher, "Clock") != null);

        // The restarted launcher must read the five-column grid and the Clock row back from
        // storage.
        LauncherStartTest.destroyLaunchers();
        Launcher restarted = startLauncher();
        waitFor(() -> LauncherStartTest.shown(restarted, "Clock") != null);
        assertEquals(5, DeviceConfigs.getCellCountX());
        assertNotNull(LauncherStartTest.shown(restarted, "Clock"));
    }

    @Test
    public void backToFourColumnsTheAppsOfTheFifthColumnShowInFreeCells() throws InterruptedException {
        Launcher launcher = startLauncher();
        chooseColumns(launcher, 5);
        // Column 4 exists only in the five-column grid, since columns are counted from 0.
        showApp(launcher, "Clock", 4);
        View before = LauncherStartTest.shown(launcher, "Clock");

        chooseColumns(launcher, 4);
        // The view is compared by identity, so the wait ends only after the four-column reload has
        // created a new view.
        waitFor(() -> !launcher.isWorkspaceLoading() && LauncherStartTest.shown(launcher, "Clock") != before);
        View shown = LauncherStartTest.shown(launcher, "Clock");
        assertNotNull(shown);
        // Column 3 is the last one in four columns, so the Clock has to be moved out of column 4.
        assertTrue(((ItemInfo) shown.getTag()).cellX < 4);
    }

    @Test
    public void backInTheLayoutPreviewReturnsToTheHomeSettings() throws InterruptedException {
        Launcher launcher = startLauncher();
        openScreenLayoutSetting();
        // Cleared so that the next started activity is the one the back press starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        launcher.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MiuiHomeSettingActivity.class.getName(), started.getComponent().getClassName());
        // Back must leave the preview as well as open the home settings.
        assertFalse(launcher.isInLayoutPreview());
    }
}
