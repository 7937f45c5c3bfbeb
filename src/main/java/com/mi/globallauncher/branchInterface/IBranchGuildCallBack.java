/*
 * Services a guide controller asks of its host. These cover the launcher Activity and whether it
 * is null, light mode, apps view visibility, search bar focus, dialog closing, privacy text links
 * and showing a TapTargetView guide.
 */
package com.mi.globallauncher.branchInterface;

import android.app.Activity;
import android.widget.TextView;

import com.mi.globallauncher.view.TapTargetView;

public interface IBranchGuildCallBack {
    void onPrivacyAgreed();
    void updateAllAppsIndicator();
    void setTextLinkOpenWithWebView(TextView tvPrivacy, TextView tv1,
                                              Boolean isLight);
    void searchBarRequestFocus();
    boolean launcherNull();
    Boolean isLightMode();
    void closeAllAppsDialog();
    TapTargetView showGuide();
    boolean appsViewVisibility();
    Activity getLauncher();
}
