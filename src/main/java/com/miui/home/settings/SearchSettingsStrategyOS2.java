/*
 * Presents the search bar setting as one large search bar checkbox. refreshSettings removes the
 * checkbox when the setting is hidden. Otherwise it adds the checkbox to the group, reattaches the
 * listener, and checks it only when the stored type is 1. Checking writes type 1 at once, while
 * unchecking opens a confirmation dialog, and only its positive button writes type 0. The enable,
 * visibility and tip setters forward to the checkbox and do nothing when it is null.
 */
package com.miui.home.settings;

import android.content.Context;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import com.miui.home.common.MiuiHomeLog;
import com.miui.home.common.searchbarconfig.SearchBarConfig;
import com.miui.home.launcher.util.SearchSettingDialogUtils;
import com.miui.home.settings.preference.CheckBoxPreference;

import miuix.appcompat.app.AlertDialog;

public class SearchSettingsStrategyOS2 extends BaseSearchSettingsStrategy{
    private CheckBoxPreference mLargeSearchBarCheckbox;
    /**
     * Attached to the checkbox again on every refreshSettings call.
     */
    private final Preference.OnPreferenceChangeListener mChangeListener;
    /**
     * Built lazily on the first uncheck and reused until cleanupDialog dismisses it and clears the
     * field.
     */
    private AlertDialog mTurnOffLargeSearchBarDialog = null;

    public SearchSettingsStrategyOS2(
            Context context,
            CheckBoxPreference largeSearchBarPreference,
            Preference.OnPreferenceChangeListener changeListener) {
        super(context);
        mLargeSearchBarCheckbox = largeSearchBarPreference;
        mChangeListener = changeListener;
    }

    @Override
    public void refreshSettings(PreferenceGroup preferenceGroup) {
        // The hidden check runs before the null checks, so removal is attempted even when the
        // group or the checkbox is null.
        if (isSearchBarSettingHidden()) {
            removePreferences(preferenceGroup, mLargeSearchBarCheckbox);
            return;
        }

        if (preferenceGroup == null || mLargeSearchBarCheckbox == null) {
            return;
        }
        preferenceGroup.addPreference(mLargeSearchBarCheckbox);
        mLargeSearchBarCheckbox.setOnPreferenceChangeListener(mChangeListener);
        updateLargeSearchBarCheckboxState();
    }

    @Override
    public void setDisableTips(int disableTips) {
        if (mLargeSearchBarCheckbox != null) {
            mLargeSearchBarCheckbox.setDisableTips(disableTips);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (mLargeSearchBarCheckbox != null) {
            mLargeSearchBarCheckbox.setEnabled(enabled);
        }
    }

    @Override
    public void setVisible(boolean visible) {
        if (mLargeSearchBarCheckbox != null) {
            mLargeSearchBarCheckbox.setVisible(visible);
        }
    }

    @Override
    public void handlePreferenceChange(Preference preference, Object newValue) {
        if (preference == mLargeSearchBarCheckbox) {
            applyLargeSearchBarCheckBoxChange((boolean) newValue);
        }
    }

    @Override
    public void cleanupDialog() {
        if (mTurnOffLargeSearchBarDialog != null) {
            mTurnOffLargeSearchBarDialog.dismiss();
            mTurnOffLargeSearchBarDialog = null;
        }
    }

    @Override
    public boolean isDialogShowing() {
        return mTurnOffLargeSearchBarDialog != null && mTurnOffLargeSearchBarDialog.isShowing();
    }

    private void updateLargeSearchBarCheckboxState() {
        if (mLargeSearchBarCheckbox == null) {
            return;
        }

        int searchBarType = SearchBarConfig.getSettingSearchBarType();
        // A stored type of 1 gives checked. Another legal type, such as 0, gives unchecked. An
        // illegal type is logged and also gives unchecked.
        if (SearchBarConfig.isSearchBarTypeLegal(searchBarType)) {
            mLargeSearchBarCheckbox.setChecked(searchBarType == 1);
        } else {
            MiuiHomeLog.logE("SearchSettingsStrategyOS2", "Invalid searchBarType: " + searchBarType);
            mLargeSearchBarCheckbox.setChecked(false);
        }
    }

    private void applyLargeSearchBarCheckBoxChange(boolean isChecked) {
        // Asymmetric: turning on needs no confirmation, while turning off goes through the dialog.
        if (isChecked) {
            applyLargeSearchBarCheckBoxChange(1);
        } else {
            showTurnOffLargeSearchBarDialog();
        }
    }

    private void showTurnOffLargeSearchBarDialog() {
        // Without a context no dialog is built. A second call while the dialog is showing does
        // nothing.
        if (mContext == null || isDialogShowing()) {
            return;
        }

        // The listeners are attached only when the dialog is built, so a reused dialog keeps the
        // same button and dismiss handlers.
        if (mTurnOffLargeSearchBarDialog == null) {
            mTurnOffLargeSearchBarDialog = SearchSettingDialogUtils.createTurnOffLargeSearchBarDialog(
                    mContext,
                    (dialog, which) -> applyLargeSearchBarCheckBoxChange(0),
                    (dialog, which) -> {
                        if (mLargeSearchBarCheckbox != null) {
                            mLargeSearchBarCheckbox.setChecked(true);
                        }
                    });
            // Runs on any dismissal, by either button or by cancelling, and makes the checkbox
            // selectable again.
            mTurnOffLargeSearchBarDialog.setOnDismissListener(dialog -> {
                if (mLargeSearchBarCheckbox != null) {
                    mLargeSearchBarCheckbox.setSelectable(true);
                }
            });
        }
        mTurnOffLargeSearchBarDialog.show();
        SearchSettingDialogUtils.styleDialogButtons(mTurnOffLargeSearchBarDialog, mContext);
    }

    /**
     * The change message is sent before the stored type is updated, the same order the fragment
     * uses.
     */
    private void applyLargeSearchBarCheckBoxChange(int searchBarType) {
        SearchBarConfig.setSourceAndSendSearchBarChangeMessageIfNeed(searchBarType);
        SearchBarConfig.setSettingSearchBarType(searchBarType);
    }
}
