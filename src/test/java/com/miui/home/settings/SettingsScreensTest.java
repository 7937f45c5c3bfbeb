/*
 * Robolectric tests for the home settings, icon customisation, default-home chooser, personal
 * assistant choice, and the hidden and uninstallable app lists. Screens that rely on grid and mode
 * start a launcher first through startLauncher, and @After destroys launchers after every test.
 * Lists that load in the background are polled with waitUntilGone or LauncherStartTest.waitFor,
 * idling the main looper between sleeps. The nested RestoreStatusProvider shares two static
 * latches with the last test. The test sets sHeld so a background status query blocks, waits on
 * sWaiting until it does, fires a change notification, and releases sHeld in finally.
 */
package com.miui.home.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ListAdapter;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.miui.home.R;
import com.miui.home.common.install.MIUIAutoInstallsHelper;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherStartTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import androidx.fragment.app.FragmentActivity;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LauncherStartTest.NoTetheringShadow.class)
public class SettingsScreensTest {
    @After
    public void destroyLauncher() {
        LauncherStartTest.destroyLaunchers();
    }


    /** The settings screens are opened from a running home screen, which sets up the grid and mode. */
    private static void startLauncher() {
        // Marks the device as provisioned before the launcher starts.
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Global.DEVICE_PROVISIONED, 1);
        LauncherStartTest.startLauncher();
    }

    /**
     * Idles so the fragment transaction has run, then returns the content fragment cast to a
     * preference fragment.
     */
    private static PreferenceFragmentCompat contentFragment(FragmentActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
    }

    /**
     * Bounded at 100 rounds of 50 ms, about five seconds; it returns quietly if the view is still
     * shown, so callers assert the visibility afterwards.
     */
    private static void waitUntilGone(View view) throws InterruptedException {
        for (int i = 0; i < 100 && view.getVisibility() != View.GONE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void homeSettingsShowTheirPreferences() {
        startLauncher();
        MiuiHomeSettingActivity activity = Robolectric.buildActivity(MiuiHomeSettingActivity.class).setup().get();
        PreferenceFragmentCompat fragment = contentFragment(activity);
        assertNotNull(fragment);
        assertTrue(fragment.getPreferenceScreen().getPreferenceCount() > 0);
    }

    /** How many shown text views under the view read so. */
    private static int countTitled(View view, String title) {
        // The root counts itself when its text matches; contentEquals compares characters whatever
        // CharSequence type getText returns. Only VISIBLE children are searched, so INVISIBLE or
        // GONE subtrees add nothing, though the root's own visibility is not checked. For example,
        // a list holding a shown title row and a GONE copy of it gives 1.
        int count = view instanceof TextView && title.contentEquals(((TextView) view).getText()) ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            count += child.getVisibility() == View.VISIBLE ? countTitled(child, title) : 0;
        }
        return count;
    }

    @Test
    public void homeSettingsShowTheSearchBarEntryOnceAndNoNavigationEntryWhereItDoesNotApply() {
        startLauncher();
        MiuiHomeSettingActivity activity = Robolectric.buildActivity(MiuiHomeSettingActivity.class).setup().get();
        View list = contentFragment(activity).getView();
        // These literal titles assume the default English resources used by the test runtime.
        assertEquals(1, countTitled(list, "Show search bar"));
        assertEquals(0, countTitled(list, "System navigation"));
    }

    @Test
    public void iconCustomizeShowsItsPreferences() {
        startLauncher();
        IconCustomizeActivity activity = Robolectric.buildActivity(IconCustomizeActivity.class).setup().get();
        PreferenceFragmentCompat fragment = contentFragment(activity);
        assertNotNull(fragment);
        assertTrue(fragment.getPreferenceScreen().getPreferenceCount() > 0);
    }

    @Test
    public void defaultHomeSettingsListThisLauncher() {
        DefaultHomeSettings activity = Robolectric.buildActivity(DefaultHomeSettings.class).setup().get();
        ListAdapter adapter = activity.getListAdapter();
        boolean found = false;
        for (int i = 0; i < adapter.getCount(); i++) {
            ResolveInfo info = (ResolveInfo) adapter.getItem(i);
            // |= keeps found true once any resolved activity is the launcher class; items are cast
            // to ResolveInfo.
            found |= Launcher.class.getName().equals(info.activityInfo.name);
        }
        assertTrue(found);
    }

    @Test
    public void personalAssistantChoiceIsWrittenToSystemSettings() {
        LauncherPersonalAssistantSettingActivity activity =
                Robolectric.buildActivity(LauncherPersonalAssistantSettingActivity.class).setup().get();
        Preference none = contentFragment(activity).findPreference("personal_assistant_none");
        none.performClick();
        // The preference key itself is expected as the stored value of switch_personal_assistant
        // in Settings.System.
        assertEquals("personal_assistant_none", Settings.System.getString(
                activity.getContentResolver(), "switch_personal_assistant"));
    }

    @Test
    public void hiddenAppsListFinishesLoading() throws InterruptedException {
        AllHideAppActivity activity = Robolectric.buildActivity(AllHideAppActivity.class).setup().get();
        View progress = activity.findViewById(R.id.loading_progress);
        waitUntilGone(progress);
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void hiddenAppsListShowsTheSystemAppsThatMayBeHidden() throws InterruptedException {
        LauncherStartTest.installLauncherApp("com.example.notes", "Notes");
        // A system app whose manifest lets the launcher hide it.
        LauncherActivityInfo notes = RuntimeEnvironment.getApplication().getSystemService(LauncherApps.class)
                .getActivityList("com.example.notes", Process.myUserHandle()).get(0);
        // Both the LauncherApps copy and the package manager's internal copy get the system flag
        // and the hide metadata, so the app reads as a hideable system app whichever lookup the
        // screen uses.
        for (ApplicationInfo info : new ApplicationInfo[] {notes.getApplicationInfo(),
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                        .getInternalMutablePackageInfo("com.example.notes").applicationInfo}) {
            info.flags |= ApplicationInfo.FLAG_SYSTEM;
            info.metaData = new Bundle();
            info.metaData.putBoolean("app_hide_enable", true);
        }
        // The launcher starts after the flags are set, so its app load sees them.
        startLauncher();
        AllHideAppActivity activity = Robolectric.buildActivity(AllHideAppActivity.class).setup().get();
        View list = activity.findViewById(R.id.hide_app_recycler);
        String label = notes.getLabel().toString();
        LauncherStartTest.waitFor(() -> LauncherStartTest.titled(list, label) != null);
        assertNotNull(LauncherStartTest.titled(list, label));
    }

    @Test
    public void uninstallableAppsListFinishesLoading() throws InterruptedException {
        AllDeleteAppActivity activity = Robolectric.buildActivity(AllDeleteAppActivity.class).setup().get();
        View progress = activity.findViewById(R.id.loading_progress);
        waitUntilGone(progress);
        assertEquals(View.GONE, progress.getVisibility());
    }

    /** The restore service's status provider; while held, a status query off the main thread waits. */
    public static class RestoreStatusProvider extends ContentProvider {
        /**
         * Written by the test thread and read on the provider's query thread; null means queries
         * return at once.
         */
        static volatile CountDownLatch sHeld;
        /**
         * One-shot with a count of 1, so only the first background query to block signals it;
         * being static, it stays at zero for later uses in the same runtime.
         */
        static final CountDownLatch sWaiting = new CountDownLatch(1);

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            CountDownLatch held = sHeld;
            // Only queries off the main thread block; blocking the main looper would stall the
            // test's own idle calls.
            if (held != null && Looper.myLooper() != Looper.getMainLooper()) {
                sWaiting.countDown();
                try {
                    // The ten-second timeout bounds the block even if the latch is never released;
                    // an interrupt just ends the wait.
                    held.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            }
            // A null cursor every time, so the screen never receives any status rows.
            return null;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void uninstalledAppStaysListedWhenARestoreStatusArrivesWhileTheScreenReloads() throws InterruptedException {
        // The helper's record of "com.example.maps" is what puts "Maps" in the uninstall list.
        MIUIAutoInstallsHelper.getInstance().addPackage("com.example.maps", "Maps", null);
        // Registers the provider under the authority the screen queries for restore status.
        Robolectric.setupContentProvider(RestoreStatusProvider.class, "com.miui.core.restore.app.status");
        ActivityController<AllDeleteAppActivity> controller = Robolectric.buildActivity(AllDeleteAppActivity.class).setup();
        View list = controller.get().findViewById(R.id.uninstall_app_recycler);
        LauncherStartTest.waitFor(() -> LauncherStartTest.titled(list, "Maps") != null);
        assertNotNull(LauncherStartTest.titled(list, "Maps"));

        // Set before the reload so that the reload's status query blocks.
        RestoreStatusProvider.sHeld = new CountDownLatch(1);
        try {
            // The user leaves the screen and comes back; the reload waits on the restore service.
            controller.pause().stop().restart().resume();
            // Confirms that the reload is parked inside the query before the change notification
            // is sent.
            assertTrue(RestoreStatusProvider.sWaiting.await(10, TimeUnit.SECONDS));
            // A status change arrives on the provider URI while the reload is still waiting.
            controller.get().getContentResolver().notifyChange(Uri.parse("content://com.miui.core.restore.app.status"), null);
            // Runs 100 ms of main-looper work so any reaction to the notification takes effect
            // before the list is checked again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertNotNull(LauncherStartTest.titled(list, "Maps"));
        } finally {
            // Releases the blocked query thread even when an assertion fails.
            RestoreStatusProvider.sHeld.countDown();
        }
    }
}
