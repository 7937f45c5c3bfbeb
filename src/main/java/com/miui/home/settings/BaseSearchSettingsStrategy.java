package com.miui.home.settings;

import android.content.Context;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import com.miui.home.common.searchbarconfig.SearchBarConfig;

/**
 * How the home settings show the search bar option; each system version has its own form.
 */
public abstract class BaseSearchSettingsStrategy {
    protected final Context mContext;

    protected BaseSearchSettingsStrategy(Context context) {
        mContext = context;
    }

    /** Puts the option into the group, or takes it out when it is hidden. */
    public abstract void refreshSettings(PreferenceGroup preferenceGroup);

    public abstract void setDisableTips(int disableTips);

    public abstract void setEnabled(boolean enabled);

    public abstract void setVisible(boolean visible);

    public abstract void handlePreferenceChange(Preference preference, Object newValue);

    public abstract void cleanupDialog();

    public abstract boolean isDialogShowing();

    protected boolean isSearchBarSettingHidden() {
        return SearchBarConfig.isHideSearchBarSetting();
    }

    /** Removes each preference from the group; nulls are skipped. */
    protected void removePreferences(PreferenceGroup preferenceGroup, Preference... preferences) {
        if (preferenceGroup == null) {
            return;
        }
        for (Preference preference : preferences) {
            if (preference != null) {
                preferenceGroup.removePreference(preference);
            }
        }
    }
}
