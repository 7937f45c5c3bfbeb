/*
 * Picks the search-settings strategy for the running system version. On OS3 and later it builds
 * SearchSettingsStrategyOS3 from the value preference. Otherwise it builds
 * SearchSettingsStrategyOS2 from the checkbox preference and change listener. Each branch ignores
 * the arguments the other one needs, so callers must supply the ones the current version uses.
 */
package com.miui.home.settings;

import android.content.Context;

import androidx.preference.Preference;

import com.miui.home.common.utils.HyperOsVersionUtils;
import com.miui.home.settings.preference.CheckBoxPreference;
import com.miui.home.settings.preference.ValuePreference;

public class DefaultSearchSettingsStrategyFactory implements SearchSettingsStrategyFactory {

    @Override
    public BaseSearchSettingsStrategy createStrategy(Context context,
                                                     ValuePreference valuePreference,
                                                     CheckBoxPreference checkBoxPreference,
                                                     Preference.OnPreferenceChangeListener listener) {
        // A new strategy instance is returned on every call, and the version flag alone decides
        // its type.
        if (HyperOsVersionUtils.ATLEAST_OS3) {
            return createOS3Strategy(context, valuePreference);
        } else {
            return createOS2Strategy(context, checkBoxPreference, listener);
        }
    }

    private BaseSearchSettingsStrategy createOS3Strategy(Context context, ValuePreference valuePreference) {
        return new SearchSettingsStrategyOS3(context, valuePreference);
    }

    private BaseSearchSettingsStrategy createOS2Strategy(Context context,
                                                         CheckBoxPreference checkBoxPreference,
                                                         Preference.OnPreferenceChangeListener listener) {
        return new SearchSettingsStrategyOS2(context, checkBoxPreference, listener);
    }
}
