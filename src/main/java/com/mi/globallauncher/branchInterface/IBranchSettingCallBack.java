/*
 * Removes or changes the branch and quick settings, and records whether a privacy dialog was
 * dismissed.
 */
package com.mi.globallauncher.branchInterface;

public interface IBranchSettingCallBack {
    void removeBranchSetting();
    void removeQuickSetting();
    void changeBranchSetting();
    void changeQuickSetting();
    void setMiHomePrivacyDialogDismiss(boolean miHomePrivacyDialogDismiss);
}
