/*
 * Tests for the all-apps settings screen. They reach it from the home settings entry and from the
 * launcher's drawer button, switch the running launcher between desktop and drawer modes, and open
 * its group and background sub-screens. The open helper first checks that a started intent
 * resolves to this screen, so an entry that points elsewhere fails there. The choose helper taps a
 * mode, then pauses and stops the screen; the launcher's mode is asserted only after that. The
 * @After method destroys launchers and resets a forced preference and a static field of the
 * chooser, which would otherwise carry into the next test.
 */
package com.miui.home.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Checkable;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;

import com.miui.home.R;
import com.miui.home.common.utils.PreferenceUtils;
import com.miui.home.settings.preference.DesktopModePreference;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherSettingsChangesTest;
import com.miui.home.launcher.LauncherStartTest;
import com.miui.home.launcher.allapps.settings.AllAppsSettingsActivity;
import com.miui.home.launcher.allapps.settings.AppGroupActivity;
import com.miui.home.launcher.allapps.settings.DrawerBackgroundActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The all-apps settings screen: the home mode chooser and the drawer's settings. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LauncherStartTest.NoTetheringShadow.class, LauncherSettingsChangesTest.DefaultHomeShadow.class})
public class AllAppsSettingsScreenTest {
    @After
    public void destroyLauncher() {
        LauncherStartTest.destroyLaunchers();
        // The app's preference holder and the chooser's last choice outlive the test: both are taken back.
        PreferenceUtils.getInstance().removeForce("is_all_apps_drawer_mode_enable");
        // The field is static, so a choice left here by one test would still be set in the next
        // test in the same runtime.
        DesktopModePreference.mEndIsDesktop = false;
    }

    // Idles first so the fragment transaction has been committed before the lookup in
    // android.R.id.content; the cast assumes that fragment is a PreferenceFragmentCompat.
    private static PreferenceFragmentCompat settings(FragmentActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** The activity that the started intent opens, shown with that intent. */
    private static ActivityController<AllAppsSettingsActivity> open(Intent started) {
        // Resolving through the package manager exercises the manifest's declaration, so an
        // action-only intent must match this activity's filter.
        assertEquals(AllAppsSettingsActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(started, 0).activityInfo.name);
        ActivityController<AllAppsSettingsActivity> screen =
                Robolectric.buildActivity(AllAppsSettingsActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Taps the mode on the screen and leaves it. */
    private static void choose(ActivityController<AllAppsSettingsActivity> screen, int mode) {
        screen.get().findViewById(mode).performClick();
        // The choice is tapped on a resumed screen, and the screen is then paused and stopped
        // before the looper idles.
        screen.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theAppDrawerEntryAndTheDrawerButtonOpenTheModeChooserThatSwitchesTheRunningLauncher() throws Exception {
        Launcher launcher = LauncherStartTest.startLoadedLauncher();
        MiuiHomeSettingActivity home = Robolectric.buildActivity(MiuiHomeSettingActivity.class).setup().get();
        // The click starts an intent rather than switching screens in place;
        // getNextStartedActivity picks that intent up for open.
        settings(home).findPreference("all_apps_setting_pref").performClick();
        ActivityController<AllAppsSettingsActivity> screen = open(shadowOf(home).getNextStartedActivity());
        // The launcher starts in desktop mode, so desktop is expected to be checked on the first
        // visit.
        assertTrue(((Checkable) screen.get().findViewById(R.id.desktop)).isChecked());
        choose(screen, R.id.drawer);
        assertTrue(launcher.isDrawerMode());

        // The drawer button is looked up only once it exists, because it appears after the switch
        // to drawer mode.
        LauncherStartTest.waitFor(() -> launcher.findViewById(R.id.all_apps_setting_button) != null);
        launcher.findViewById(R.id.all_apps_setting_button).performClick();
        // The second visit comes from the launcher's own button and should show drawer checked,
        // which shows that the first choice was stored.
        screen = open(shadowOf(launcher).getNextStartedActivity());
        assertTrue(((Checkable) screen.get().findViewById(R.id.drawer)).isChecked());
        choose(screen, R.id.desktop);
        assertFalse(launcher.isDrawerMode());
    }

    @Test
    public void itsEntriesOpenTheGroupAndBackgroundScreens() {
        // Built from the action alone, so open checks the manifest filter; the drawer extra should
        // be passed on to the group screen.
        Intent fromDrawer = new Intent("com.miui.home.action.ALL_APPS_SETTINGS").putExtra("is_drawer_setting", true);
        AllAppsSettingsActivity screen = open(fromDrawer).get();
        settings(screen).findPreference("app_group").performClick();
        Intent group = shadowOf(screen).getNextStartedActivity();
        assertEquals(AppGroupActivity.class.getName(), group.getComponent().getClassName());
        assertTrue(group.getBooleanExtra("is_drawer_setting", false));
        settings(screen).findPreference("drawer_background").performClick();
        assertEquals(DrawerBackgroundActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
