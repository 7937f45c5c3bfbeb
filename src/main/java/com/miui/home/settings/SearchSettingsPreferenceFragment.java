/*
 * Builds the search bar settings screen from R.xml.search_settings. A checkbox turns the search
 * bar on or off, and a display preference is visible only while the bar is on. On create and on
 * each resume, the checkbox state is derived from the type stored in SearchBarConfig. A toggle
 * either writes the new type at once or, when that type changes the layout, waits for confirmation
 * in a dialog. While screen cells are locked both preferences are disabled and show a tip. On
 * pause, the type seen at the last refresh and the current type are reported.
 */
package com.miui.home.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.preference.Preference;

import com.miui.home.app.R;
import com.miui.home.common.searchbarconfig.SearchBarConfig;
import com.miui.home.common.utils.DeviceTypeUtils;
import com.miui.home.isolate.Utils.LauncherUtilities;
import com.miui.home.launcher.AnalyticalDataCollector;
import com.miui.home.launcher.util.PreferenceFragmentUtils;
import com.miui.home.launcher.util.SearchSettingDialogUtils;
import com.miui.home.settings.preference.CheckBoxPreference;
import com.miui.home.settings.preference.SearchSettingsDisplayPreference;

import miuix.appcompat.app.AlertDialog;
import miuix.preference.PreferenceFragment;

public class SearchSettingsPreferenceFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {

    private CheckBoxPreference mSearchSettingsCheckBox;

    private SearchSettingsDisplayPreference mSearchSettingsDisplayPreference;

    private AlertDialog mChangeSearchStyleDialog = null;
    /**
     * Baseline for the analytics report in onPause. It is first read in initializePreferences and
     * then reset by each refresh.
     */
    private int mInitialSearchType = 0;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        PreferenceFragmentUtils.setupLayoutFactory(getContext());
        setPreferencesFromResource(R.xml.search_settings, rootKey);
        initializePreferences();
        refreshPreferences();
    }

    private void initializePreferences() {
        mSearchSettingsCheckBox = (CheckBoxPreference) findPreference("search_settings_check_box_preference");
        if (mSearchSettingsCheckBox != null) {
            mSearchSettingsCheckBox.setOnPreferenceChangeListener(this);
            // The annotation summary is set only on fold devices. Other devices keep whatever
            // summary the XML gives.
            if (DeviceTypeUtils.isFoldDevice()) {
                mSearchSettingsCheckBox.setSummary(R.string.search_settings_annotation);
            }
        }
        mSearchSettingsDisplayPreference = (SearchSettingsDisplayPreference) findPreference("search_settings_display_preference");
        mInitialSearchType = SearchBarConfig.getSettingSearchBarType();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == mSearchSettingsCheckBox) {
            // Assumes the checkbox delivers a Boolean. Returning true lets the checkbox take the
            // new value at once, even when a dialog follows. The dialog's negative button then
            // flips it back.
            handleSearchSettingsCheckBoxChange((boolean) newValue);
        }
        return true;
    }

    private void handleSearchSettingsCheckBoxChange(boolean isEnabled) {
        int searchType = getSelectedSearchType(isEnabled);
        // When the new type changes the layout, nothing is stored yet: the dialog's positive
        // button calls applySearchTypeChange.
        if (SearchBarConfig.isLayoutChangeWhenSearchBarStyleChange(searchType)) {
            showChangeSearchBarStyleDialog(isEnabled);
        } else {
            applySearchTypeChange(isEnabled);
        }
    }

    private int getSelectedSearchType(boolean isEnabled) {
        // Turning off always maps to type 0, and turning on maps to the preferred type. For
        // example, enabling with a preferred type of 1 gives 1, and disabling gives 0.
        return isEnabled ? SearchBarConfig.getPreferredSearchType() : 0;
    }

    private void applySearchTypeChange(boolean isEnabled) {
        int searchType = getSelectedSearchType(isEnabled);
        if (mSearchSettingsDisplayPreference != null) {
            mSearchSettingsDisplayPreference.setVisible(isEnabled);
        }
        SearchBarConfig.setSourceAndSendSearchBarChangeMessageIfNeed(searchType);
        SearchBarConfig.setSettingSearchBarType(searchType);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshPreferences();
    }

    /** Shows the search bar preferences again from the stored search bar type. */
    public void refreshCustomSearchbarPreference() {
        refreshPreferences();
    }

    private void refreshPreferences() {
        SearchBarConfig.refreshSupportSearchBarTypeCount();
        int settingSearchBarType = SearchBarConfig.getSettingSearchBarType();
        // Checked only when the stored type is legal and nonzero. A stored 0 gives unchecked, and
        // so does an illegal type.
        boolean isChecked = SearchBarConfig.isSearchBarTypeLegal(settingSearchBarType)
                && settingSearchBarType != 0;
        // Resetting the baseline on every refresh, including onResume, means onPause compares
        // against the type seen at the latest resume.
        mInitialSearchType = settingSearchBarType;
        setPreferencesState(isChecked);
    }

    private void setPreferencesState(boolean isChecked) {
        boolean isLocked = LauncherUtilities.isScreenCellsLocked();
        // Zero means no tip. When cells are locked, the screen-locked text is used.
        int disableTips = 0;
        if (isLocked) {
            disableTips = com.miui.home.common.R.string.screen_locked_toast;
        }

        // While the confirmation dialog is open, the stored type is not written yet, so the
        // checkbox keeps the user's pending choice until they confirm or cancel.
        if (!isChangeSearchStyleDialogShowing()) {
            mSearchSettingsCheckBox.setChecked(isChecked);
        }
        mSearchSettingsCheckBox.setEnabled(!isLocked);
        mSearchSettingsCheckBox.setDisableTips(disableTips);
        mSearchSettingsDisplayPreference.setVisible(isChecked);
        // The visual checkboxes and the lock state are pushed to the display preference only when
        // it is visible.
        if (isChecked) {
            mSearchSettingsDisplayPreference.refreshVisualCheckBoxes();
            mSearchSettingsDisplayPreference.setEnabled(!isLocked);
            mSearchSettingsDisplayPreference.setDisableTips(disableTips);
            mSearchSettingsDisplayPreference.setVisualCheckGroupDisableClick();
        }
    }

    private boolean canShowChangeSearchStyleDialog() {
        Context context = getContext();
        Activity activity = getActivity();
        // Blocks the dialog when the fragment is detached, when the activity is finishing or
        // destroyed, or when a dialog is already showing.
        return context != null
                && activity != null && !activity.isFinishing() && !activity.isDestroyed()
                && !isChangeSearchStyleDialogShowing();
    }

    private void showChangeSearchBarStyleDialog(boolean isChecked) {
        if (!canShowChangeSearchStyleDialog()) {
            return;
        }
        // Stops the display preference from opening its own dialog while this one is up. The
        // dismiss listener allows it again.
        mSearchSettingsDisplayPreference.setIsAllowToShowDialog(false);
        // The positive button applies the captured choice. The negative button sets the checkbox
        // to !isChecked, undoing the value onPreferenceChange already accepted.
        mChangeSearchStyleDialog = SearchSettingDialogUtils.createChangeSearchStyleDialog(getContext(), (dialog, which) -> applySearchTypeChange(isChecked), (dialog, which) -> {
            if (mSearchSettingsCheckBox != null) {
                mSearchSettingsCheckBox.setChecked(!isChecked);
            }
        });
        // Runs on every dismissal, whether by either button or by cancelling, so selection and the
        // display preference's dialogs are always restored.
        mChangeSearchStyleDialog.setOnDismissListener(dialog -> {
            if (mSearchSettingsCheckBox != null) {
                mSearchSettingsCheckBox.setSelectable(true);
                mSearchSettingsDisplayPreference.setIsAllowToShowDialog(true);
            }
        });
        mChangeSearchStyleDialog.show();
        SearchSettingDialogUtils.styleDialogButtons(mChangeSearchStyleDialog, getContext());
    }

    private void trackSearchTypeChangeEvent() {
        int currentSearchBarType = SearchBarConfig.getCurrentSearchBarType();
        // The third argument is true only when the type changed since the last refresh. For
        // example, a baseline of 0 and a current type of 1 reports a change.
        AnalyticalDataCollector.reportSetEvent(
                SearchBarConfig.getSearchBarTrackName(mInitialSearchType),
                SearchBarConfig.getSearchBarTrackName(currentSearchBarType),
                currentSearchBarType != mInitialSearchType,
                "84.1.13.1.46091");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reports on every pause, whether or not anything changed.
        trackSearchTypeChangeEvent();
    }

    private void cleanupDialog() {
        if (mChangeSearchStyleDialog != null) {
            mChangeSearchStyleDialog.dismiss();
            mChangeSearchStyleDialog = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses the dialog once the view is gone, and clears the field so
        // isChangeSearchStyleDialogShowing sees no dialog afterwards.
        cleanupDialog();
    }

    private boolean isChangeSearchStyleDialogShowing() {
        return mChangeSearchStyleDialog != null && mChangeSearchStyleDialog.isShowing();
    }
}
