/*
 * The setting callback arrives wrapped in a WeakReference. Its get() can return null once the
 * callback is collected, so it must be checked before each call.
 */
package com.mi.globallauncher.branchInterface;

import android.app.Activity;

import java.lang.ref.WeakReference;

public interface IBranchSettingManager {
    void setBranchSettingCallBack(WeakReference<IBranchSettingCallBack> settingCallBack);

    void controlBranchSetting();

    void branchSettingChange(Boolean isTrySearchOpen, Activity activity, boolean hasWallpaperPrivacy);

    boolean branchAutoAddAppShortcut();

    void privacyDialogDestroy();
}
