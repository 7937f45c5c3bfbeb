package com.miui.home.launcher;

import static com.miui.home.launcher.LauncherStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;

import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.utils.PreferenceUtils;
import com.miui.home.settings.IconCustomizeActivity;
import com.miui.home.settings.IconSizeSeekBar;
import com.miui.home.settings.MiuiHomeSettingActivity;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowDialog;

import miuix.appcompat.app.AlertDialog;

/** Settings screens that change the running home screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LauncherStartTest.NoTetheringShadow.class, LauncherSettingsChangesTest.DefaultHomeShadow.class})
public class LauncherSettingsChangesTest {
    /** This launcher is the device's default home, as the settings screens check. */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class DefaultHomeShadow extends ShadowApplicationPackageManager {
        @Implementation
        protected ComponentName getHomeActivities(List<ResolveInfo> outActivities) {
            return new ComponentName(RuntimeEnvironment.getApplication(), Launcher.class);
        }
    }

    @After
    public void destroyLauncher() {
        // The app's preference holders outlive the test: the chosen grid and icon size are taken back.
        PreferenceUtils.getInstance().removeForce("pref_key_cell_x");
        PreferenceUtils.getInstance().removeForce("icon_size_scale");
        com.miui.home.launcher.common.PreferenceUtils.getInstance().removeForce("icon_size_scale");
        LauncherStartTest.destroyLaunchers();
        System.clearProperty("robolectric.createActivityContexts");
    }

    /** The home screen, loaded; the settings screens act on it while it runs. */
    private static Launcher startLauncher() throws InterruptedException {
        return LauncherStartTest.startLoadedLauncher();
    }

    /** The settings page of the screen, which a user sees once the screen is set up. */
    private static PreferenceFragmentCompat settings(FragmentActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** The first view of the type under the view, or null. */
    private static <T extends View> T find(View view, Class<T> type) {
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
        System.setProperty("robolectric.createActivityContexts", "true");
        MiuiHomeSettingActivity screen = Robolectric.buildActivity(MiuiHomeSettingActivity.class).setup().get();
        settings(screen).findPreference("screen_cell_config").performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void choosingALargerIconSizeReloadsTheHomeScreenIconsLarger() throws InterruptedException {
        Launcher launcher = startLauncher();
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
        bar.setProgress(bar.getMax());
        screen.pause();
        waitFor(() -> ((ItemIcon) LauncherStartTest.shown(launcher, "Clock")).getIconWidth() > before);
        assertTrue(((ItemIcon) LauncherStartTest.shown(launcher, "Clock")).getIconWidth() > before);
    }

    @Test
    public void screenLayoutSettingShowsTheLayoutPreviewOnTheHomeScreen() throws InterruptedException {
        Launcher launcher = startLauncher();
        openScreenLayoutSetting();
        assertEquals(View.VISIBLE, launcher.getLayoutPreviewView().getVisibility());
        assertTrue(launcher.getLayoutPreviewView().getScreenCount() > 1);
    }

    @Test
    public void pickingAnotherGridInThePreviewAsksThenStoresIt() throws InterruptedException {
        Launcher launcher = startLauncher();
        openScreenLayoutSetting();
        LayoutPreviewView preview = launcher.getLayoutPreviewView();
        int picked = DeviceConfigs.getCellCountX() == DeviceConfigs.getCellCountXMin() ? 1 : 0;
        preview.getScreen(picked).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirmation = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirmation.isShowing());
        confirmation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DeviceConfigs.getCellCountXMin() + picked, PreferenceUtils.getInt(launcher, "pref_key_cell_x", -1));
        // The running home screen takes the new grid at once.
        assertEquals(DeviceConfigs.getCellCountXMin() + picked, DeviceConfigs.getCellCountX());
    }

    @Test
    public void backInTheLayoutPreviewReturnsToTheHomeSettings() throws InterruptedException {
        Launcher launcher = startLauncher();
        openScreenLayoutSetting();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        launcher.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MiuiHomeSettingActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(launcher.isInLayoutPreview());
    }
}
