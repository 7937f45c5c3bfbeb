/*
 * Builds one text preference per configuration entry when the screen is created. Each edit is
 * checked, set on the in-memory entry, and then saved with the whole file. Returning false from
 * the change handler makes the preference keep its previous text.
 */
package com.miui.home.main;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.text.TextUtils;

import com.miui.home.common.DeviceUtils;

/**
 * Lets the user edit the variables of the applied lock screen's configuration; each change is
 * written back to its file.
 */
public class LockscreenConfigSettings extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
    private final LockscreenConfig mConfig = new LockscreenConfig();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
        setPreferenceScreen(screen);
        // When the file can't be read, the screen stays empty.
        if (!mConfig.load(DeviceUtils.getConfigPath())) {
            return;
        }
        for (ConfigEntry entry : mConfig.getEntries()) {
            EditTextPreference pref = new EditTextPreference(this);
            // Not persisted to shared preferences: the configuration file is the only store of the
            // value.
            pref.setPersistent(false);
            pref.setKey(entry.name);
            pref.setTitle(entry.name);
            pref.setSummary(entry.value);
            pref.setText(entry.value);
            // Number entries get a signed decimal keyboard. The text is still checked on change,
            // because pasted text can bypass the keyboard.
            if (TextUtils.equals(entry.type, "number")) {
                pref.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                        | InputType.TYPE_NUMBER_FLAG_SIGNED);
            }
            pref.setOnPreferenceChangeListener(this);
            screen.addPreference(pref);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String value = (String) newValue;
        for (ConfigEntry entry : mConfig.getEntries()) {
            if (TextUtils.equals(entry.name, preference.getKey())) {
                if (TextUtils.equals(entry.type, "number")) {
                    try {
                        // Parsing only validates. The value is stored exactly as typed, so "-1.5"
                        // is accepted and "abc" is refused.
                        Double.parseDouble(value);
                    } catch (NumberFormatException e) {
                        return false;
                    }
                }
                String oldValue = entry.value;
                entry.value = value;
                if (!mConfig.save(DeviceUtils.getConfigPath())) {
                    // When the save fails, the old value is restored so memory matches what was
                    // last written to the file.
                    entry.value = oldValue;
                    return false;
                }
                preference.setSummary(value);
                return true;
            }
        }
        // A key with no matching entry refuses the change. When names repeat, only the first match
        // is updated.
        return false;
    }
}
