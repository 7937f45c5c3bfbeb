/*
 * Builds the recents settings page: the layout style container, a show-memory-info check box and
 * an optional privacy thumbnail blur entry, all loaded from XML. Creation looks up these
 * preferences and decides on a background task whether the blur entry stays. Each resume refreshes
 * the container's checked box and previews and re-reads the memory info flag for the current user.
 * Toggling the check box writes the flag back and records an analytics event.
 */
package com.miui.home.recents.settings;

import android.content.Intent;
import android.os.Bundle;

import androidx.preference.Preference;

import com.miui.home.app.R;
import com.miui.home.launcher.AnalyticalDataCollector;
import com.miui.home.launcher.Application;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.settings.MiuiHomeSettings;
import com.miui.home.settings.preference.CheckBoxPreference;
import com.miui.launcher.utils.MiuiSettingsUtils;

import miuix.device.DeviceUtils;
import miuix.preference.PreferenceCategory;
import miuix.preference.PreferenceFragment;

public class TaskStackViewLayoutStylePreferenceFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {

    private Preference mPrivacyThumbailBlurSetting;
    private PreferenceCategory mRecentsConfig;
    private CheckBoxPreference mShowMemInfo;

    private TaskStackViewLayoutStyleContainerPreference mTaskStackViewLayoutStyle;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.task_stack_view_layout_style_fragment, rootKey);
        mTaskStackViewLayoutStyle = (TaskStackViewLayoutStyleContainerPreference)
                findPreference("task_stack_view_layout_style_container_preference");
        mRecentsConfig = (PreferenceCategory) findPreference("recents_config");
        mPrivacyThumbailBlurSetting = findPreference("privacy_thumbnail_blur_pref");
        mShowMemInfo = (CheckBoxPreference)findPreference("show_mem_info_pref");
        // Only the memory info check box uses this listener, so every change in onPreferenceChange
        // comes from it.
        mShowMemInfo.setOnPreferenceChangeListener(this);
        initPrivacyThumbnailBlurPref();
    }

    @Override
    public void onResume() {
        super.onResume();
        mTaskStackViewLayoutStyle.initCheckedBox();
        mTaskStackViewLayoutStyle.initAnimView();
        // Re-read on each resume so the check box follows any change to the setting made outside
        // this screen.
        mShowMemInfo.setChecked(MiuiSettingsUtils.getBooleanFromCurrentUser(getActivity().getContentResolver(), "miui_recents_show_mem_info"));
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The new value is stored for the current user under the same key that onResume reads.
        // Returning true lets the check box accept the new state.
        if (preference == mShowMemInfo) {
            boolean isOpen = (boolean) newValue;
            MiuiSettingsUtils.putBooleanToCurrentUser(Application.getInstance().getContentResolver(), "miui_recents_show_mem_info", isOpen);
            AnalyticalDataCollector.trackHomeMoreSettingsShowMemInfo(isOpen);
        }
        return true;
    }

    /**
     * The first lambda returns null when there is no Application instance or when
     * DeviceUtils.isMiuiLiteV2() is true; otherwise it returns the blur settings action. The
     * second lambda uses a non-null action as the intent of the blur entry and removes the entry
     * from the recents category when the action is null.
     */
    private void initPrivacyThumbnailBlurPref() {
        AsyncTaskExecutorHelper.execParallel(
                image -> {
                    Application app = Application.getInstance();
                    return (app == null || DeviceUtils.isMiuiLiteV2())
                            ? null
                            : MiuiHomeSettings.getPrivacyThumbnailBlurAction(app);
                },
                s -> {
                    if (s != null) {
                        mPrivacyThumbailBlurSetting.setIntent(new Intent(s));
                    } else {
                        mRecentsConfig.removePreference(mPrivacyThumbailBlurSetting);
                    }
                },
                null
        );
    }
}
