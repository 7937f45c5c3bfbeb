/*
 * Covers home-screen shortcuts: shortcuts pinned for the launcher through the shadowed
 * LauncherApps list PINNED, a pinned shortcut moved into a folder, and the one-key-lock entry sent
 * from two settings screens. The tests share helpers. startUnlocked marks the user unlocked before
 * the launcher starts, reload forces a model reload and waits for a fresh view or for its absence,
 * rows counts database rows by title, tapPreference clicks a settings row by key, and drawn,
 * picture and colour read an icon's drawable once it is set. The @After method empties PINNED
 * because that list is static and outlives each test.
 */
package com.miui.home.launcher.shortcuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static com.miui.home.launcher.LauncherStartTest.shown;
import static com.miui.home.launcher.LauncherStartTest.tap;
import static com.miui.home.launcher.LauncherStartTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.Icon;
import android.os.Looper;
import android.os.Process;
import android.os.UserManager;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ListAdapter;

import com.miui.home.common.LauncherSettings;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherStartTest;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.lockdevice.LockDeviceAdminReceiver;
import com.miui.home.lockdevice.OneKeyLockerActivity;
import com.miui.home.main.GeneralSettings;
import com.miui.home.main.LockerSettingPreferenceActivity;
import com.miui.home.model.api.ItemInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowUserManager;

/** Shortcuts on the home screen: those pinned for the launcher, and those that apps send to it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LauncherStartTest.NoTetheringShadow.class, ShortcutMenuTest.SystemLauncherAppsShadow.class})
public class HomeShortcutsTest {
    // The package of every pinned shortcut in these tests.
    private static final String PKG = "com.example.clock";
    // Shared by the helpers for content queries and system services.
    private final Application app = RuntimeEnvironment.getApplication();

    // Destroys the launchers and empties PINNED, so a pin from one test never shows up in the
    // next.
    @After
    public void destroyLauncher() {
        LauncherStartTest.destroyLaunchers();
        ShortcutMenuTest.SystemLauncherAppsShadow.PINNED.clear();
    }

    /** The launcher after its start on a phone whose user is unlocked, as after boot. */
    private Launcher startUnlocked() throws InterruptedException {
        // The user is set running and unlocked before the start, as after boot.
        shadowOf(app.getSystemService(UserManager.class)).setUserState(Process.myUserHandle(),
                ShadowUserManager.UserState.STATE_RUNNING_UNLOCKED);
        return LauncherStartTest.startLoadedLauncher();
    }

    /** Reloads the home screen from the database and waits until the item titled so is shown, or gone when absent. */
    private static View reload(Launcher launcher, String title, boolean present) throws InterruptedException {
        // The current view is kept so that, when the item should be present, the wait ends only on
        // a different, rebuilt view; when it should be absent, the wait ends once the title is
        // gone.
        View before = shown(launcher, title);
        launcher.getModel().forceReload(launcher, launcher.getLauncherMode());
        waitFor(() -> present ? shown(launcher, title) != null && shown(launcher, title) != before : shown(launcher, title) == null);
        return shown(launcher, title);
    }

    /** The rows of the home screen's items titled so. */
    private int rows(String title) {
        // Counts the rows with this title in any container.
        try (Cursor c = app.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI, new String[]{"container"},
                "title=?", new String[]{title}, null)) {
            return c.getCount();
        }
    }

    // Clicks each root-adapter row that is a Preference with this key through onItemClick, passing
    // null for the parent and view, then idles the main looper so that the work the click posts
    // runs.
    private static void tapPreference(PreferenceActivity screen, String key) {
        ListAdapter rows = screen.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof Preference && key.equals(((Preference) rows.getItem(i)).getKey())) {
                screen.getPreferenceScreen().onItemClick(null, null, i, 0);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The icon's picture, once the icon loader has handed it to the icon (it follows the title). */
    private static Drawable drawn(View icon) throws InterruptedException {
        // The title shows before the icon loader sets the drawable, so the wait is needed before
        // reading it.
        waitFor(() -> ((ShortcutIcon) icon).getIconDrawable() != null);
        return ((ShortcutIcon) icon).getIconDrawable();
    }

    /** The colour of the middle of the icon's picture. */
    private static int picture(View icon) throws InterruptedException {
        // Samples the centre pixel; for the 8×8 red bitmap below, the centre is (4,4).
        Bitmap bitmap = ((BitmapDrawable) drawn(icon)).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    // Reads the default colour of a GradientDrawable picture; the cast fails if the icon has some
    // other drawable.
    private static int colour(View icon) throws InterruptedException {
        return ((GradientDrawable) drawn(icon)).getColor().getDefaultColor();
    }

    @Test
    public void aShortcutPinnedForTheLauncherShowsOnceStartsAndLeavesWhenUnpinned() throws InterruptedException {
        LauncherStartTest.installLauncherApp(PKG, "Clock");
        // A solid red bitmap, so the centre pixel of the icon shows whether this picture was used.
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // Wrapping the application with PKG as the package name makes the built shortcut belong to
        // PKG.
        ContextWrapper clock = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return PKG;
            }
        };
        ShortcutMenuTest.SystemLauncherAppsShadow.PINNED.add(new android.content.pm.ShortcutInfo.Builder(clock, "alarm")
                .setShortLabel("New alarm").setActivity(new ComponentName(PKG, PKG + ".Main")).setIcon(Icon.createWithBitmap(red))
                .setIntent(new Intent(Intent.ACTION_MAIN).setClassName(PKG, PKG + ".NewAlarm")).build());
        Launcher launcher = startUnlocked();
        waitFor(() -> shown(launcher, "New alarm") != null);
        View icon = shown(launcher, "New alarm");
        // The shortcut is expected to load as item type 14.
        assertEquals(14, ((ItemInfo) icon.getTag()).itemType);
        assertEquals(Color.RED, picture(icon));

        // A second's idle before the tap keeps it clear of the settle time that follows the
        // previous touch.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        tap(launcher, icon);
        assertEquals(new ComponentName(PKG, PKG + ".NewAlarm"), shadowOf(app).getNextStartedActivity().getComponent());

        // The red picture survives a reload, and one database row backs the icon.
        assertEquals(Color.RED, picture(reload(launcher, "New alarm", true)));
        assertEquals(1, rows("New alarm"));
        // With the pin removed, the reload drops the icon, and the row is then deleted. The test
        // waits for the row to go because the deletion can come after the view leaves.
        ShortcutMenuTest.SystemLauncherAppsShadow.PINNED.clear();
        assertNull(reload(launcher, "New alarm", false));
        waitFor(() -> rows("New alarm") == 0);
        assertEquals(0, rows("New alarm"));
    }

    @Test
    public void aPinnedShortcutKeptInAFolderShowsInThatFolderAfterAReload() throws InterruptedException {
        LauncherStartTest.installLauncherApp(PKG, "Clock");
        ContextWrapper clock = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return PKG;
            }
        };
        ShortcutMenuTest.SystemLauncherAppsShadow.PINNED.add(new android.content.pm.ShortcutInfo.Builder(clock, "alarm")
                .setShortLabel("New alarm").setActivity(new ComponentName(PKG, PKG + ".Main"))
                .setIntent(new Intent(Intent.ACTION_MAIN).setClassName(PKG, PKG + ".NewAlarm")).build());
        Launcher launcher = startUnlocked();
        // The pinned shortcut's row has to exist before it is moved into the folder.
        waitFor(() -> rows("New alarm") == 1);
        long screen = launcher.getWorkspace().getScreenIdByIndex(0);
        // A "Tools" item of type 2 goes in the last cell of the first screen with container -100.
        // "Notes" is then inserted with the folder's id as its container.
        long folder = LauncherStartTest.insertItem(screen, "Tools", null, 2, -100,
                DeviceConfigs.getCellCountX() - 1, DeviceConfigs.getCellCountY() - 1, 1);
        LauncherStartTest.insertItem(screen, "Notes", "#Intent;component=com.example/.Notes;end", 1, folder, 1, 0, 1);
        android.content.ContentValues inFolder = new android.content.ContentValues();
        inFolder.put("container", folder);
        inFolder.put("cellX", 0);
        inFolder.put("cellY", 0);
        // Moves the pinned shortcut's row into the folder at (0,0) directly in the database, so
        // only the reload can put it there.
        app.getContentResolver().update(LauncherSettings.Favorites.CONTENT_URI, inFolder, "title=?", new String[]{"New alarm"});

        View tools = reload(launcher, "Tools", true);
        assertNull(shown(launcher, "New alarm"));
        // The alarm is not on the screen itself, and the folder holds two items: Notes and the
        // alarm.
        assertEquals(2, ((com.miui.home.model.api.IFolderInfo) tools.getTag()).getContents().size());
    }

    @Test
    public void sendShortcutToHomeScreenPutsTheOneKeyLockOnTheHomeScreenOnce() throws InterruptedException {
        Launcher launcher = startUnlocked();
        String title = app.getString(com.miui.home.R.string.one_key_locker_title);
        // The user has turned on the app's device admin, which the entry needs.
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(new ComponentName(app, LockDeviceAdminReceiver.class));
        // The settings screen is built and set up as a real activity so that its preference list
        // exists.
        GeneralSettings settings = Robolectric.buildActivity(GeneralSettings.class).setup().get();
        // The first free 1×1 cell is read before the entry is sent, because the new icon is
        // expected to take exactly that cell.
        int[] free = launcher.getWorkspace().getCellLayout(0).findFirstVacantArea(1, 1);

        tapPreference(settings, "send_shortcut");
        waitFor(() -> shown(launcher, title) != null);
        View icon = shown(launcher, title);
        ItemInfo item = (ItemInfo) icon.getTag();
        // The icon is expected to use container -100 and the id of the first screen.
        assertEquals(-100, item.container);
        assertEquals(launcher.getWorkspace().getCellLayout(0).getScreenId(), item.screenId);
        assertEquals(free[0], item.cellX);
        assertEquals(free[1], item.cellY);
        // The database row also records container -100.
        try (Cursor c = app.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI, new String[]{"container"},
                "title=?", new String[]{title}, null)) {
            c.moveToFirst();
            assertEquals(-100, c.getInt(0));
        }
        // Idles for a second so the tap is not swallowed by the previous touch's settle time.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        tap(launcher, icon);
        assertEquals(OneKeyLockerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Sending the entry again leaves exactly one row and one icon after the reload.
        tapPreference(settings, "send_shortcut");
        assertNotNull(reload(launcher, title, true));
        assertEquals(1, rows(title));
    }

    @Test
    public void theLockersShortcutShowsItsOwnPictureBeforeAndAfterAReload() throws InterruptedException {
        // The locker app is installed so that the settings entry has an app to act on.
        LauncherStartTest.installLauncherApp("com.miui.onekeylocker", "One key lock");
        Launcher launcher = startUnlocked();
        String title = app.getString(com.miui.home.R.string.one_key_locker_title);
        LockerSettingPreferenceActivity settings = Robolectric.buildActivity(LockerSettingPreferenceActivity.class).setup().get();

        tapPreference(settings, "one_key_locker");
        // The preference opens a confirmation dialog, and the shortcut is sent only after its
        // positive button is clicked; the idle runs the work this posts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> shown(launcher, title) != null);

        // The picture's colour is checked on the first icon and again on the view rebuilt by the
        // reload, so it has to be restored from the saved row.
        int locker = 0xFF795548;
        assertEquals(locker, colour(shown(launcher, title)));
        assertEquals(locker, colour(reload(launcher, title, true)));
    }
}
