/*
 * Preference screen for the lock screen. onCreate inflates the XML, binds each preference to its
 * stored value, makes this activity the change or click listener and picks first, middle or last
 * row backgrounds. Checkbox changes are written straight to LockscreenUtils in onPreferenceChange.
 * Clicks in onPreferenceClick open the theme, wallpaper, update or install screens, or a dialog
 * whose OK button broadcasts a one-key locker shortcut. A package-added receiver is registered at
 * the end of onCreate and unregistered in onDestroy, and it updates the one-key locker summary
 * when a package is installed.
 */
package com.miui.home.main;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.Preference;
import android.widget.Toast;

import com.android.launcher2.V5CheckBoxPreference;
import com.android.launcher2.V5Preference;
import com.android.thememanager.activity.WallpaperSettings;
import com.miui.home.R;
import com.miui.home.lockdevice.InstallActivity;
import com.miui.home.lockdevice.LockerPackageUtil;
import com.miui.home.lockscreen.LockscreenUtils;
import com.miui.home.util.DeviceFeatures;
import com.miui.mihome.common.network.InstallHelper;
import com.miui.mihome.versioncheck.GrayVersionCheckerActivity;

import miui.mihome.preference.BasePreferenceActivity;

public class LockerSettingPreferenceActivity extends BasePreferenceActivity
        implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * Package-private so PackageAddedReceiver can change its summary.
     */
    V5Preference oneKeyLockerPref;
    /**
     * Created in the constructor so registering and unregistering always use the same instance.
     */
    public PackageAddedReceiver packageAddedReceiver;
    private V5Preference aboutPref;
    private V5Preference checkUpdatesPref;
    private V5CheckBoxPreference fullscreenPref;
    private V5CheckBoxPreference hapticPref;
    private V5CheckBoxPreference soundEffectPref;
    private V5CheckBoxPreference togglePref;
    private V5Preference wallpaperPref;

    public LockerSettingPreferenceActivity() {
        this.packageAddedReceiver = new PackageAddedReceiver(this);
    }

    /**
     * Builds an explicit-component launch intent for the one-key locker activity and wraps it in
     * an INSTALL_SHORTCUT broadcast with this app's title and icon; duplicate set to false asks
     * the launcher not to add a second copy. ActivateLockerListener calls this when the dialog's
     * OK is pressed.
     */
    final void createOneKeyLockerShortcut() {
        final Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.miui.onekeylocker",
                "com.miui.onekeylocker.OneKeyLockerActivity"));
        // These flags let the shortcut start the locker in a task of its own from the home screen
        // and clear any activities above an existing instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        final Intent installShortcutIntent = new Intent();
        installShortcutIntent.putExtra("android.intent.extra.shortcut.INTENT", intent);
        installShortcutIntent.putExtra("android.intent.extra.shortcut.NAME", this
                .getString(R.string.one_key_locker_title));
        installShortcutIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE",
                Intent.ShortcutIconResource.fromContext(this, R.drawable.icon_locker));
        installShortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        installShortcutIntent.putExtra("duplicate", false);
        this.sendBroadcast(installShortcutIntent);
    }

    /**
     * Unregisters on the given context, which onDestroy passes as this activity; Android throws
     * IllegalArgumentException if the receiver is not registered there.
     */
    public void unregisterPackageReceiver(final Context context) {
        context.unregisterReceiver(this.packageAddedReceiver);
    }

    public void registerPackageReceiver() {
        final IntentFilter intentFilter = new IntentFilter();
        // PACKAGE_ADDED broadcasts carry a package: data URI, so the filter needs this scheme to
        // match them.
        intentFilter.addDataScheme("package");
        intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
        this.registerReceiver(this.packageAddedReceiver, intentFilter);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.addPreferencesFromResource(R.xml.locker_setting_preferences);
        this.togglePref = (V5CheckBoxPreference) this
                .findPreference("toggle_enable");
        this.togglePref.setChecked(LockscreenUtils.isLockscreenEnabled(this));
        this.togglePref.setOnPreferenceChangeListener(this);
        this.togglePref.setItemBackground(R.drawable.v5_preference_first_item_bg);
        // With the new home installed, the toggle is shown off and disabled, overriding the
        // checked state set above; the stored setting itself is not changed.
        if (LockscreenUtils.isNewHomeInstalled(this)) {
            this.togglePref.setChecked(false);
            this.togglePref.setEnabled(false);
            this.togglePref.setSummary(R.string.locker_cannot_used);
        } else {
            this.togglePref.setEnabled(true);
        }
        V5Preference stylePref = (V5Preference) this.findPreference("locker_style_settings");
        stylePref.setOnPreferenceClickListener(this);
        stylePref.setItemBackground(R.drawable.v5_preference_middle_item_bg);
        (this.wallpaperPref = (V5Preference) this
                .findPreference("locker_wallpaper_settings"))
                .setOnPreferenceClickListener(this);
        this.wallpaperPref.setItemBackground(R.drawable.v5_preference_middle_item_bg);
        (this.fullscreenPref = (V5CheckBoxPreference) this
                .findPreference("fullscreen"))
                .setChecked(LockscreenUtils.isFullscreenEnabled(this));
        this.fullscreenPref.setOnPreferenceChangeListener(this);
        this.fullscreenPref.setItemBackground(R.drawable.v5_preference_middle_item_bg);
        (this.hapticPref = (V5CheckBoxPreference) this
                .findPreference("hapticfeedback"))
                .setChecked(LockscreenUtils.isHapticFeedbackEnabled(this));
        this.hapticPref.setOnPreferenceChangeListener(this);
        this.hapticPref.setItemBackground(R.drawable.v5_preference_middle_item_bg);
        (this.soundEffectPref = (V5CheckBoxPreference) this
                .findPreference("sound_effect"))
                .setChecked(LockscreenUtils.isSoundEffectEnabled
                        (this));
        this.soundEffectPref.setOnPreferenceChangeListener(
                this);
        this.soundEffectPref.setItemBackground(R.drawable.v5_preference_middle_item_bg);
        (this.checkUpdatesPref = (V5Preference) this
                .findPreference("check_for_updates"))
                .setOnPreferenceClickListener(this);
        this.checkUpdatesPref.setItemBackground(R.drawable
                .v5_preference_middle_item_bg);
        this.oneKeyLockerPref = (V5Preference) this.findPreference("one_key_locker");
        // Summary is replaced only when the locker is missing; PackageAddedReceiver later switches
        // it to the send-shortcut label.
        if (!LockerPackageUtil.isOneKeyLockerInstalled(this)) {
            this.oneKeyLockerPref.setSummary(R.string.one_key_locker_summary);
        }
        this.oneKeyLockerPref.setItemBackground(R.drawable.v5_preference_middle_item_bg);
        this.oneKeyLockerPref.setOnPreferenceClickListener(this);
        (this.aboutPref = (V5Preference) this.findPreference("key_about"))
                .setTitle(this.getString(R.string.application_name) + " " +
                        DeviceFeatures.getAppVersionName(this));
        // The about row is last, so it gets the last-item background; its title, set above, is the
        // app name followed by the version name.
        this.aboutPref.setItemBackground(R.drawable.v5_preference_last_item_bg);
        // Transparent selector and no divider leave the row backgrounds set above to mark the
        // rows.
        this.getListView().setSelector(android.R.color.transparent);
        this.getListView().setDivider(null);
        // Paired with the unregister in onDestroy.
        this.registerPackageReceiver();
    }

    @Override
    protected void onDestroy() {
        this.unregisterPackageReceiver(this);
        super.onDestroy();
    }

    /**
     * Saves each checkbox change at once and returns true so the checkbox shows the new value;
     * other keys are accepted without saving. newValue is cast to Boolean, so this only suits
     * checkbox preferences.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        if ("toggle_enable".equals(key)) {
            LockscreenUtils.setLockscreenEnabled(this,
                    ((Boolean) newValue).booleanValue());
        } else if ("fullscreen".equals(key)) {
            LockscreenUtils.setFullscreenEnabled(this,
                    ((Boolean) newValue).booleanValue());
        } else if ("hapticfeedback".equals(key)) {
            LockscreenUtils.setHapticFeedbackEnabled(this,
                    ((Boolean) newValue).booleanValue());
        } else if ("sound_effect".equals(key)) {
            LockscreenUtils.setSoundEffectEnabled(this,
                    ((Boolean) newValue).booleanValue());
        }
        return true;
    }

    /**
     * Returns true for every key, marking the click handled even for keys it does not match.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        if ("locker_style_settings".equals(key)) {
            startActivity(new Intent(this, LockScreenThemeActivity.class));
        } else if ("locker_wallpaper_settings".equals(key)) {
            startActivity(new Intent(this, WallpaperSettings.class));
        } else if ("check_for_updates".equals(key)) {
            // Without a network only a short toast is shown; otherwise the update checker is told
            // this class's simple name as from_where.
            if (InstallHelper.isNetworkAvailable(getApplicationContext())) {
                Intent intent = new Intent(this, GrayVersionCheckerActivity.class);
                intent.putExtra("from_where", getClass().getSimpleName());
                startActivity(intent);
            } else {
                Toast.makeText(getApplicationContext(), R.string.online_no_network, Toast.LENGTH_SHORT).show();
            }
        } else if ("one_key_locker".equals(key)) {
            // If the locker is installed, a confirm dialog appears whose OK sends the shortcut and
            // whose cancel only dismisses it; if not, the install screen opens.
            if (LockerPackageUtil.isOneKeyLockerInstalled(this)) {
                new AlertDialog.Builder(this).setTitle(R.string.one_key_locker_title)
                        .setMessage(R.string.summary_active_lock_device).setNegativeButton(
                        android.R.string.cancel, null).setPositiveButton(android.R.string.ok,
                        new ActivateLockerListener(this)).show();
            } else {
                startActivity(new Intent(this, InstallActivity.class));
            }
        }
        return true;
    }
}
