/*
 * Builds a settings screen in code and routes every interaction through two listeners. Checkbox
 * changes reach onPreferenceChange, which writes the new value through LockscreenSettings,
 * UpdateSettings or LockDeviceAdmin. Plain rows reach onPreferenceClick, which opens another
 * screen or runs a local action. The checkboxes are non-persistent and are seeded from those
 * stores each time the screen is built, so the stores hold the values. Lock-device activation
 * finishes out of band: onPreferenceChange requests it with request code 0, and onActivityResult
 * either updates the summary and the shortcut row or unchecks the box.
 */
package com.miui.home.main;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.miui.home.R;
import com.miui.home.common.AppInitializer;
import com.miui.home.common.DeviceUtils;
import com.miui.home.common.StringResources;
import com.miui.home.common.UpdateSettings;
import com.miui.home.common.VersionUtils;
import com.miui.home.lockdevice.LockDeviceAdmin;
import com.miui.home.lockdevice.OneKeyLockerActivity;
import com.miui.home.lockscreen.LockscreenSettings;
import com.miui.home.thememanager.ThemeResourceTabActivity;

public class GeneralSettings extends PreferenceActivity implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    /**
     * Set by initPreferences and read again by the activation callbacks, which change its checked
     * state and summary after the fact.
     */
    private CheckBoxPreference activeLockDevicePref;
    /**
     * Enabled only while device-admin activation is active, and toggled from both
     * onPreferenceChange and onActivityResult.
     */
    private Preference sendShortcutPref;
    private CheckBoxPreference lockscreenEnablePref;

    /**
     * setPersistent(false) keeps the framework from storing the value; the checked state comes
     * from the caller and is written back in onPreferenceChange. A summaryResId of 0 leaves the
     * summary unset.
     */
    private CheckBoxPreference addCheckBoxPreference(PreferenceGroup parent, String key, boolean checked, int titleResId, int summaryResId) {
        CheckBoxPreference pref = new CheckBoxPreference(this);
        pref.setKey(key);
        pref.setPersistent(false);
        pref.setTitle(titleResId);
        pref.setOnPreferenceChangeListener(this);
        pref.setChecked(checked);
        if (summaryResId != 0) {
            pref.setSummary(summaryResId);
        }
        parent.addPreference(pref);
        return pref;
    }

    private Preference addTitledPreference(PreferenceGroup parent, String key, int titleResId) {
        return addPreferenceWithSummary(parent, key, titleResId, 0);
    }

    /**
     * A null key leaves the key unset, so onPreferenceClick matches no branch for that row. A
     * summaryResId of 0 means no summary.
     */
    private Preference addPreferenceWithSummary(PreferenceGroup parent, String key, int titleResId, int summaryResId) {
        Preference pref = new Preference(this);
        if (key != null) {
            pref.setKey(key);
        }
        pref.setTitle(titleResId);
        if (summaryResId != 0) {
            pref.setSummary(summaryResId);
        }
        pref.setOnPreferenceClickListener(this);
        parent.addPreference(pref);
        return pref;
    }

    /**
     * Sends the launcher's install-shortcut broadcast for a shortcut that opens
     * OneKeyLockerActivity. The "duplicate" extra set to false asks the launcher not to add a
     * second copy of the same shortcut.
     */
    private void addOneKeyLockerShortcut() {
        Intent intent = new Intent(this, OneKeyLockerActivity.class);

        Intent pin = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        pin.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.one_key_locker_title));
        pin.putExtra("duplicate", false);
        pin.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        pin.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(this, R.drawable.icon));
        sendBroadcast(pin);
    }

    /**
     * Any failure to start the mail activity, such as no app handling mailto, is caught and shown
     * as a toast.
     */
    private void sendFeedbackEmail() {
        try {
            Uri uri = Uri.parse("mailto:feedback@home.example");
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            // The subject is the string resource followed by "_v" and the app's version name.
            String subject = getString(R.string.email_subject) + "_v" + VersionUtils.getVersionName(this);
            // The body starts with blank lines so the user types above a separator line followed
            // by the device name, codename and release.
            String textHeader = "\n\n\n-----------------\nThis feedback is sent from: " + Build.DEVICE + " "
                    + Build.VERSION.CODENAME + " " + Build.VERSION.RELEASE;
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, textHeader);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, R.string.email_setting_error, Toast.LENGTH_LONG).show();
        }
    }

    private void showFaqDialog() {
        View faqPage = getLayoutInflater().inflate(R.layout.faq_page, null);
        TextView textView = (TextView) faqPage.findViewById(R.id.text);
        textView.setText(StringResources.loadText(this, R.string.faq_content));
        // LinkMovementMethod makes the links in the loaded FAQ text tappable.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The close button has no listener, so it only dismisses the dialog.
        builder.setTitle(R.string.label_faq).setView(faqPage).setNegativeButton(R.string.button_close, null);
        builder.setCancelable(true);
        builder.create().show();
    }

    /**
     * Rows appear in the order they are added, so moving a call here moves that row on screen. The
     * two lock-device fields are assigned here before any listener can fire.
     */
    private void initPreferences() {
        PreferenceScreen prefScreen = getPreferenceManager().createPreferenceScreen(this);
        setPreferenceScreen(prefScreen);
        this.lockscreenEnablePref = addCheckBoxPreference(prefScreen, "toggle_enable",
                LockscreenSettings.isEnabled(this), R.string.lockscreen_enable, 0);
        addPreferenceWithSummary(prefScreen, "samsung_home_key", R.string.label_samsung_home_key_title, R.string.label_samsung_home_key_summary);
        PreferenceCategory category = new PreferenceCategory(this);
        prefScreen.addPreference(category);
        category.setTitle(R.string.personal_settings_title);
        addTitledPreference(category, "lockscreen_wallpaper", R.string.lockscreen_wallpaper_setting);
        Preference currentLockscreenPref = addTitledPreference(category, "current_lockscreen_setting", R.string.current_lockscreen_setting);
        // The row stays visible but cannot be tapped unless DeviceUtils reports support.
        currentLockscreenPref.setEnabled(DeviceUtils.isLockscreenConfigSupported());
        addCheckBoxPreference(category, "fullscreen",
                LockscreenSettings.isFullscreen(this), R.string.setting_fullscreen, 0);
        addCheckBoxPreference(category, "hapticfeedback",
                LockscreenSettings.isHapticFeedbackEnabled(this), R.string.setting_hapticfeedback, 0);
        addCheckBoxPreference(category, "sound_effect",
                LockscreenSettings.isSoundEffectEnabled(this),
                R.string.setting_sound_effect, R.string.setting_sound_effect_summary);
        PreferenceCategory lockDeviceCategory = new PreferenceCategory(this);
        prefScreen.addPreference(lockDeviceCategory);
        lockDeviceCategory.setTitle(R.string.one_key_locker_title);
        boolean isLockDeviceActive = LockDeviceAdmin.isAdminActive(this);
        // The summary describes the action the box would take: the deactivate text when admin is
        // already active, the activate text otherwise.
        this.activeLockDevicePref = addCheckBoxPreference(lockDeviceCategory, "active_lock_device",
                isLockDeviceActive, R.string.label_active_lock_device,
                isLockDeviceActive ? R.string.summary_deactive_lock_device : R.string.summary_active_lock_device);
        this.sendShortcutPref = addTitledPreference(lockDeviceCategory, "send_shortcut", R.string.label_send_shortcut);
        // The shortcut is only useful once admin is active, so the row starts disabled otherwise.
        this.sendShortcutPref.setEnabled(isLockDeviceActive);
        category = new PreferenceCategory(this);
        prefScreen.addPreference(category);
        category.setTitle(R.string.other_settings_title);
        addTitledPreference(category, "faq", R.string.label_faq);
        addTitledPreference(category, "feedback", R.string.label_feedback);
        addCheckBoxPreference(category, "auto_check_all", UpdateSettings.isAutoCheckAll(this), R.string.label_auto_check_all, R.string.summary_auto_check_all);
        addTitledPreference(category, "check_version", R.string.label_check_version);
        addTitledPreference(category, "about", R.string.label_about);
        // The footer is added right after this category, so it appears under the tip heading.
        PreferenceCategory tipCategory = new PreferenceCategory(this);
        tipCategory.setTitle(R.string.label_tip);
        prefScreen.addPreference(tipCategory);

        View tipView = getLayoutInflater().inflate(R.xml.general_settings_footer, null);
        prefScreen.addPreference(new FooterPreference(this, this, tipView));
    }

    /**
     * Overriding finish applies the fade-in and slide-down animation on every exit path, including
     * the back button.
     */
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_down);
    }

    /**
     * Request code 0 is the one passed to requestActivation, and -1 is RESULT_OK. Because
     * onPreferenceChange already returned true and checked the box, a cancelled or failed
     * activation has to uncheck it here.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            if (resultCode == -1) {
                new AlertDialog.Builder(this)
                        .setMessage(R.string.tips_active_lock_device)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
                this.activeLockDevicePref.setSummary(R.string.summary_deactive_lock_device);
                this.sendShortcutPref.setEnabled(true);
            } else {
                this.activeLockDevicePref.setChecked(false);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.xml.general_settings);
        initPreferences();
    }

    /**
     * Each branch casts newValue to Boolean, which holds only because every key tested here
     * belongs to a checkbox. Keys not listed fall through and return true.
     */
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        if ("toggle_enable".equals(key)) {
            LockscreenSettings.setEnabled(this, (Boolean) newValue);
        } else if ("auto_check_all".equals(key)) {
            UpdateSettings.setAutoCheckAll(this, (Boolean) newValue);
        } else if ("fullscreen".equals(key)) {
            LockscreenSettings.setFullscreen(this, (Boolean) newValue);
        } else if ("hapticfeedback".equals(key)) {
            LockscreenSettings.setHapticFeedbackEnabled(this, (Boolean) newValue);
        } else if ("sound_effect".equals(key)) {
            LockscreenSettings.setSoundEffectEnabled(this, (Boolean) newValue);
        } else if ("active_lock_device".equals(key)) {
            // Unchecking takes effect at once and disables the shortcut row. Checking only
            // requests activation, and onActivityResult completes it.
            if (!((Boolean) newValue).booleanValue()) {
                LockDeviceAdmin.deactivate(this);
                preference.setSummary(R.string.summary_active_lock_device);
                this.sendShortcutPref.setEnabled(false);
            } else {
                try {
                    LockDeviceAdmin.requestActivation(this, getString(R.string.lock_device_admin_explanation), 0);
                } catch (Exception e) {
                    // When the request cannot even be made, the box is forced back off and false
                    // rejects the change, so the framework does not re-check it.
                    this.activeLockDevicePref.setChecked(false);
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.one_key_locker_title)
                            .setMessage(R.string.one_key_locker_not_support_tip)
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                    return false;
                }
            }
        }
        // True unless activation could not be requested, so the checkbox state updates, even
        // while activation is still pending.
        return true;
    }

    /**
     * Returns true for every key, which marks the click as handled even when no branch matched.
     */
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        if ("lockscreen_wallpaper".equals(key)) {
            Intent intent = new Intent(this, ThemeResourceTabActivity.class);
            intent.putExtra("com.android.thememanager.extra_theme_apply_flags", 4L);
            startActivity(intent);
        } else if ("current_lockscreen_setting".equals(key)) {
            startActivity(new Intent(this, LockscreenConfigSettings.class));
        } else if ("about".equals(key)) {
            startActivity(new Intent(this, About.class));
        } else if ("feedback".equals(key)) {
            sendFeedbackEmail();
        } else if ("check_version".equals(key)) {
            AppInitializer.checkVersion(this, true, false);
        } else if ("faq".equals(key)) {
            showFaqDialog();
        } else if ("send_shortcut".equals(key)) {
            addOneKeyLockerShortcut();
        } else if ("samsung_home_key".equals(key)) {
            startActivity(new Intent(this, LockHomeKeyActivity.class));
        }
        return true;
    }
}
