/*
 * Loads the navigation position screen from XML and keeps a reference to its container preference.
 * Each onResume asks that preference to re-read the stored position, so the boxes match any change
 * made while the screen was hidden.
 */
package com.miui.home.recents.settings;

import android.os.Bundle;

import com.miui.home.app.R;

import miuix.preference.PreferenceFragment;

public class NavigationPositionPreferenceFragment extends PreferenceFragment {
    private NavigationPositionContainerPreference mNavigationPosition;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.navigation_position_fragment, rootKey);
        // The key must match the XML entry. If it does not, the field is null and the call in
        // onResume fails.
        mNavigationPosition = (NavigationPositionContainerPreference) findPreference("navigation_position_preference");
    }

    @Override
    public void onResume() {
        super.onResume();
        mNavigationPosition.initCheckedBox();
    }
}
