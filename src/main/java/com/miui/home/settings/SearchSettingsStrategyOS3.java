/*
 * Presents the search bar setting as one value preference that opens a separate screen through an
 * intent action. refreshSettings removes it when the setting is hidden. Otherwise it adds it to
 * the group and shows the display value from SearchBarConfig. The strategy has no dialog and
 * handles no changes: handlePreferenceChange ignores its input, cleanupDialog does nothing, and
 * isDialogShowing always returns false. The enable, visibility and tip setters forward to the
 * preference and do nothing when it is null.
 */
package com.miui.home.settings;

import android.content.Context;
import android.content.Intent;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import com.miui.home.common.searchbarconfig.SearchBarConfig;
import com.miui.home.settings.preference.ValuePreference;

public class SearchSettingsStrategyOS3 extends BaseSearchSettingsStrategy{
    private ValuePreference mSearchSettings;
    public SearchSettingsStrategyOS3( Context context, ValuePreference mSearchSettings) {
        super(context);
        this.mSearchSettings = mSearchSettings;
    }

    @Override
    public void refreshSettings(PreferenceGroup preferenceGroup) {
        // Removal is attempted before the null checks, so it happens even when the group or the
        // preference is null.
        if (isSearchBarSettingHidden()) {
            removePreferences(preferenceGroup, mSearchSettings);
            return;
        }

        if (preferenceGroup == null || mSearchSettings == null) {
            return;
        }
        preferenceGroup.addPreference(mSearchSettings);
        // The intent and the value are set again on every refresh, so the displayed value follows
        // the current config each time refreshSettings runs.
        mSearchSettings.setIntent(new Intent("com.miui.home.action.SEARCH_SETTINGS"));
        mSearchSettings.setValue(SearchBarConfig.getSearchSettingsDisplayValueId());
    }

    @Override
    public void setDisableTips(int disableTips) {
        if (mSearchSettings != null) {
            mSearchSettings.setDisableTips(disableTips);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (mSearchSettings != null) {
            mSearchSettings.setEnabled(enabled);
        }
    }

    @Override
    public void setVisible(boolean visible) {
        if (mSearchSettings != null) {
            mSearchSettings.setVisible(visible);
        }
    }

    @Override
    public void handlePreferenceChange(Preference preference, Object newValue) {

    }

    @Override
    public void cleanupDialog() {}

    @Override
    public boolean isDialogShowing() {
        return false;
    }
}
