/*
 * Robolectric tests for the lockscreen setup screens. The config editor writes edited values to
 * the config file and keeps the old summary when the write fails. The two settings screens share
 * the enable and fullscreen switches, and those switches drive the boot receiver, the service and
 * the lockscreen's fullscreen hand-off. The tests also follow the entry screens to where they
 * lead: the device-admin prompt, the home picker, the theme tab and the lock-style browser.
 * Several tests write real files, such as the config path and the lock-style metadata, so their
 * contents hold only for the test that wrote them.
 */
package com.miui.home.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.Spinner;

import com.miui.home.R;
import com.android.launcher2.CheckablePreference;
import com.android.thememanager.activity.ThemeTabActivity;
import com.miui.home.common.ComponentStore;
import com.miui.home.common.DeviceUtils;
import com.miui.home.common.VersionUtils;
import com.miui.home.launcher.LauncherStartTest;
import com.miui.home.lockdevice.OneKeyLockerActivity;
import com.miui.home.lockscreen.FullscreenActivity;
import com.miui.home.lockscreen.LockscreenActivity;
import com.miui.home.lockscreen.LockscreenService;
import com.miui.home.lockscreen.LockscreenSettings;
import com.miui.home.lockscreen.LockscreenUtils;
import com.miui.home.thememanager.ThemeResourceTabActivity;
import com.miui.home.util.LockerPaths;

import miui.mihome.resourcebrowser.ResourceDirectories;
import miui.mihome.resourcebrowser.browse.BaseResourceFragment;
import miui.mihome.resourcebrowser.model.Resource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LockscreenSetupScreensTest {

    @Test
    public void lockscreenConfigSettingsWritesAnEditedValueToTheConfigFile() throws Exception {
        File config = new File(DeviceUtils.getConfigPath());
        config.getParentFile().mkdirs();
        // The config holds one string entry, "owner", that the settings screen turns into a
        // preference keyed by the entry name.
        Files.write(config.toPath(),
                "<config><entry name=\"owner\" type=\"string\" value=\"Ann\"/></config>".getBytes("UTF-8"));
        LockscreenConfigSettings settings = Robolectric.buildActivity(LockscreenConfigSettings.class).setup().get();
        Preference owner = settings.getPreferenceScreen().findPreference("owner");
        // The summary shows the value read from the file, which proves the file was parsed when
        // the screen was built.
        assertEquals("Ann", owner.getSummary().toString());

        // The change listener returns true only when the new value was saved.
        assertTrue(owner.getOnPreferenceChangeListener().onPreferenceChange(owner, "Bob"));

        // A fresh LockscreenConfig reloads the file, so the check sees what reached disk and not
        // the screen's in-memory state.
        LockscreenConfig written = new LockscreenConfig();
        assertTrue(written.load(config.getPath()));
        assertEquals("Bob", written.getEntries().iterator().next().value);
    }

    @Test
    public void lockscreenConfigSettingsKeepsShowingTheStoredValueWhenTheFileCannotBeWritten() throws Exception {
        File config = new File(DeviceUtils.getConfigPath());
        config.getParentFile().mkdirs();
        Files.write(config.toPath(),
                "<config><entry name=\"owner\" type=\"string\" value=\"Ann\"/></config>".getBytes("UTF-8"));
        LockscreenConfigSettings settings = Robolectric.buildActivity(LockscreenConfigSettings.class).setup().get();
        Preference owner = settings.getPreferenceScreen().findPreference("owner");
        // A folder now stands where the file was, so nothing can be written there.
        assertTrue(config.delete() && config.mkdir());

        // A false return rejects the change, so the preference keeps showing the stored value.
        assertFalse(owner.getOnPreferenceChangeListener().onPreferenceChange(owner, "Bob"));
        assertEquals("Ann", owner.getSummary().toString());
        // The empty folder is removed so the config path is not left blocked.
        config.delete();
    }

    @Test
    public void generalSettingsTurnsTheLockscreenOn() {
        GeneralSettings settings = Robolectric.buildActivity(GeneralSettings.class).setup().get();
        Preference toggle = settings.getPreferenceScreen().findPreference("toggle_enable");

        // Calling the listener directly skips the click handling and tests only the saving path.
        toggle.getOnPreferenceChangeListener().onPreferenceChange(toggle, Boolean.TRUE);

        assertTrue(LockscreenSettings.isEnabled(settings));
    }

    @Test
    public void oneKeyLockerWithoutDeviceAdminOffersTheSettings() {
        // In Robolectric no device admin is active, so the activity shows its prompt dialog during
        // setup.
        OneKeyLockerActivity activity = Robolectric.buildActivity(OneKeyLockerActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button's start request is posted, so the looper is idled before reading the started
        // activity.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GeneralSettings.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void lockHomeKeyActivityOffersTheInstalledHomes() {
        ComponentName home = new ComponentName("com.example.home", "com.example.home.Home");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // addActivityIfNotPresent returns the registered ActivityInfo; its fixed label is what the
        // spinner is expected to show.
        pm.addActivityIfNotPresent(home).nonLocalizedLabel = "Example Home";
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        // HOME together with DEFAULT makes the activity resolve as a home app.
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(home, filter);

        LockHomeKeyActivity activity = Robolectric.buildActivity(LockHomeKeyActivity.class).setup().get();

        Spinner spinner = activity.findViewById(R.id.spinner);
        boolean offered = false;
        for (int i = 0; i < spinner.getCount(); i++) {
            // The |= keeps the flag true once any spinner item matches the label, whatever its
            // position.
            offered |= "Example Home".equals(spinner.getItemAtPosition(i).toString());
        }
        assertTrue(offered);
        // The overview observer lives as long as the process: it took the other home as the
        // default one and would go on watching it, through this test's context, in later tests.
        org.robolectric.util.ReflectionHelpers.setStaticField(com.miui.home.recents.OverviewComponentObserver.class, "INSTANCE", null);
    }

    @Test
    public void mainActivityOpensTheThemeTabOnceSetUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Marking first run done and storing the current theme version makes MainActivity go
        // straight to the theme tab; firstRunAppliesTheBuiltInThemesLockStyle shows the path
        // without them.
        ComponentStore.setFirstRunDone(app);
        ComponentStore.setStoredVersion(app, VersionUtils.getThemeVersion(app));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThemeResourceTabActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lockScreenMainActivityClosesWhenTheLauncherHasStarted() throws InterruptedException {
        LockScreenMainActivity activity = Robolectric.buildActivity(LockScreenMainActivity.class).setup().get();
        // The activity stays open until the launcher-started broadcast arrives.
        assertFalse(activity.isFinishing());

        activity.sendBroadcast(new Intent("com.miui.home.intent.action.launcher.STARTED"));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        // Its setup tasks still end in the theme tab, within this test.
        LauncherStartTest.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
    }

    @Test
    public void lockScreenThemeActivityOpensTheLockStyleBrowser() {
        LockScreenThemeActivity activity = Robolectric.buildActivity(LockScreenThemeActivity.class).setup().get();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThemeTabActivity.class.getName(), started.getComponent().getClassName());
        // The exact long extra is compared, and the default 0 means a missing extra fails the
        // check.
        assertEquals(4096L, started.getLongExtra("REQUEST_RESOURCE_TYPE", 0));
    }

    @Test
    public void lockerSettingsStartTheLockscreenServiceWhenTurnedOn() {
        LockerSettingPreferenceActivity settings =
                Robolectric.buildActivity(LockerSettingPreferenceActivity.class).setup().get();
        Preference toggle = settings.findPreference("toggle_enable");

        toggle.getOnPreferenceChangeListener().onPreferenceChange(toggle, Boolean.TRUE);

        // Turning the switch on both starts the service and saves the setting read by
        // LockscreenUtils.
        Intent started = shadowOf(settings).getNextStartedService();
        assertEquals(LockscreenService.class.getName(), started.getComponent().getClassName());
        assertTrue(LockscreenUtils.isLockscreenEnabled(settings));
    }

    @Test
    public void lockscreenSwitchesSetOnEitherSettingsScreenReachTheOtherBootAndTheLockscreen() {
        Application app = RuntimeEnvironment.getApplication();
        GeneralSettings general = Robolectric.buildActivity(GeneralSettings.class).setup().get();
        // GeneralSettings is its own change listener, so the switch is turned off by calling it
        // directly.
        general.onPreferenceChange(general.getPreferenceScreen().findPreference("toggle_enable"), Boolean.FALSE);
        LockerSettingPreferenceActivity locker =
                Robolectric.buildActivity(LockerSettingPreferenceActivity.class).setup().get();
        // A second screen built afterwards reads the same stored flag.
        assertFalse(((CheckablePreference) locker.findPreference("toggle_enable")).isChecked());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        // With the lockscreen off, the boot receiver starts no service.
        assertNull(shadowOf(app).getNextStartedService());

        Preference fullscreen = locker.findPreference("fullscreen");
        // The fullscreen switch is set from the locker screen, then a newly built GeneralSettings
        // must show it checked.
        fullscreen.getOnPreferenceChangeListener().onPreferenceChange(fullscreen, Boolean.TRUE);
        general = Robolectric.buildActivity(GeneralSettings.class).setup().get();
        assertTrue(((CheckBoxPreference) general.getPreferenceScreen().findPreference("fullscreen")).isChecked());
        Intent start = new Intent(app, LockscreenActivity.class).putExtra("real_start_lock_screen", true);
        LockscreenActivity lockscreen = Robolectric.buildActivity(LockscreenActivity.class, start).setup().get();
        // With fullscreen on, a real lockscreen start hands off to FullscreenActivity.
        assertEquals(FullscreenActivity.class.getName(),
                shadowOf(lockscreen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lockStyleEntryOfTheLockerSettingsOpensTheListOfLockStyles() throws Exception {
        // The resource browser reads external storage only when it reports MEDIA_MOUNTED.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Resource mist = new Resource();
        mist.setLocalId("mist");
        mist.setTitle("Mist");
        File meta = new File(ResourceDirectories.miuiRootDir + "theme/.data/meta/lockstyle/mist.mrm");
        meta.getParentFile().mkdirs();
        // The Resource is Java-serialized into a .mrm file in the lockstyle metadata folder; this
        // is how the browser is given one local lock style.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(meta))) {
            out.writeObject(mist);
        }
        LockerSettingPreferenceActivity settings =
                Robolectric.buildActivity(LockerSettingPreferenceActivity.class).setup().get();
        // This clicks the item at list position 1 on the preference screen; the parent and view
        // arguments are null.
        settings.getPreferenceScreen().onItemClick(null, null, 1, 0);

        Intent entry = shadowOf(settings).getNextStartedActivity();
        assertEquals(LockScreenThemeActivity.class.getName(), entry.getComponent().getClassName());
        LockScreenThemeActivity theme = Robolectric.buildActivity(LockScreenThemeActivity.class, entry).setup().get();
        Intent list = shadowOf(theme).getNextStartedActivity();
        ThemeTabActivity tab = Robolectric.buildActivity(ThemeTabActivity.class, list).setup().get();
        // The first tab's fragment is found by its tag "tag-0".
        View shown = ((BaseResourceFragment) tab.getSupportFragmentManager().findFragmentByTag("tag-0")).getView();
        // The list fills in asynchronously, so the test polls until a view titled with the
        // resource's title appears.
        LauncherStartTest.waitFor(() -> LauncherStartTest.titled(shown, "Mist") != null);
        assertNotNull(LauncherStartTest.titled(shown, "Mist"));
    }

    @Test
    public void firstRunAppliesTheBuiltInThemesLockStyle() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // First-run setup runs in the background and ends by starting the theme tab, so the test
        // waits for that start.
        LauncherStartTest.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(ThemeResourceTabActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The background.png file in the target folder shows that the built-in lock style was
        // copied there.
        assertTrue(new File(LockerPaths.getLockStyleTargetDir(), "background.png").isFile());
    }
}
