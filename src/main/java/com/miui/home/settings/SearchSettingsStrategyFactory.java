/*
 * Creates a search settings strategy from a context, a value preference, a large search bar
 * checkbox and a change listener. The OS2 and OS3 strategies' constructors each take a different
 * subset of these.
 */
package com.miui.home.settings;

import android.content.Context;

import androidx.preference.Preference;

import com.miui.home.settings.preference.CheckBoxPreference;
import com.miui.home.settings.preference.ValuePreference;

public interface SearchSettingsStrategyFactory {
    BaseSearchSettingsStrategy createStrategy(
            Context context,
            ValuePreference searchSettings,
            CheckBoxPreference largeSearchBarCheckbox,
            Preference.OnPreferenceChangeListener listener
    );
}
