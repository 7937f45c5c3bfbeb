package com.miui.home.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.Preference;
import android.widget.Spinner;

import com.miui.home.R;
import com.android.thememanager.activity.ThemeTabActivity;
import com.miui.home.common.ComponentStore;
import com.miui.home.common.DeviceUtils;
import com.miui.home.common.VersionUtils;
import com.miui.home.lockdevice.OneKeyLockerActivity;
import com.miui.home.lockscreen.LockscreenService;
import com.miui.home.lockscreen.LockscreenSettings;
import com.miui.home.lockscreen.LockscreenUtils;
import com.miui.home.thememanager.ThemeResourceTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LockscreenSetupScreensTest {

    @Test
    public void lockscreenConfigSettingsWritesAnEditedValueToTheConfigFile() throws Exception {
        File config = new File(DeviceUtils.getConfigPath());
        config.getParentFile().mkdirs();
        Files.write(config.toPath(),
                "<config><entry name=\"owner\" type=\"string\" value=\"Ann\"/></config>".getBytes("UTF-8"));
        LockscreenConfigSettings settings = Robolectric.buildActivity(LockscreenConfigSettings.class).setup().get();
        Preference owner = settings.getPreferenceScreen().findPreference("owner");
        assertEquals("Ann", owner.getSummary().toString());

        assertTrue(owner.getOnPreferenceChangeListener().onPreferenceChange(owner, "Bob"));

        LockscreenConfig written = new LockscreenConfig();
        assertTrue(written.load(config.getPath()));
        assertEquals("Bob", written.getEntries().iterator().next().value);
    }

    @Test
    public void generalSettingsTurnsTheLockscreenOn() {
        GeneralSettings settings = Robolectric.buildActivity(GeneralSettings.class).setup().get();
        Preference toggle = settings.getPreferenceScreen().findPreference("toggle_enable");

        toggle.getOnPreferenceChangeListener().onPreferenceChange(toggle, Boolean.TRUE);

        assertTrue(LockscreenSettings.isEnabled(settings));
    }

    @Test
    public void oneKeyLockerWithoutDeviceAdminOffersTheSettings() {
        OneKeyLockerActivity activity = Robolectric.buildActivity(OneKeyLockerActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GeneralSettings.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void lockHomeKeyActivityOffersTheInstalledHomes() {
        ComponentName home = new ComponentName("com.example.home", "com.example.home.Home");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(home).nonLocalizedLabel = "Example Home";
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(home, filter);

        LockHomeKeyActivity activity = Robolectric.buildActivity(LockHomeKeyActivity.class).setup().get();

        Spinner spinner = activity.findViewById(R.id.spinner);
        boolean offered = false;
        for (int i = 0; i < spinner.getCount(); i++) {
            offered |= "Example Home".equals(spinner.getItemAtPosition(i).toString());
        }
        assertTrue(offered);
    }

    @Test
    public void mainActivityOpensTheThemeTabOnceSetUp() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentStore.setFirstRunDone(app);
        ComponentStore.setStoredVersion(app, VersionUtils.getThemeVersion(app));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThemeResourceTabActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lockScreenMainActivityClosesWhenTheLauncherHasStarted() {
        LockScreenMainActivity activity = Robolectric.buildActivity(LockScreenMainActivity.class).setup().get();
        assertFalse(activity.isFinishing());

        activity.sendBroadcast(new Intent("com.miui.home.intent.action.launcher.STARTED"));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
    }

    @Test
    public void lockScreenThemeActivityOpensTheLockStyleBrowser() {
        LockScreenThemeActivity activity = Robolectric.buildActivity(LockScreenThemeActivity.class).setup().get();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThemeTabActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(4096L, started.getLongExtra("REQUEST_RESOURCE_TYPE", 0));
    }

    @Test
    public void lockerSettingsStartTheLockscreenServiceWhenTurnedOn() {
        LockerSettingPreferenceActivity settings =
                Robolectric.buildActivity(LockerSettingPreferenceActivity.class).setup().get();
        Preference toggle = settings.findPreference("toggle_enable");

        toggle.getOnPreferenceChangeListener().onPreferenceChange(toggle, Boolean.TRUE);

        Intent started = shadowOf(settings).getNextStartedService();
        assertEquals(LockscreenService.class.getName(), started.getComponent().getClassName());
        assertTrue(LockscreenUtils.isLockscreenEnabled(settings));
    }
}
