/*
 * Declares control of a folder's recommendation area: whether it may show, an on/off switch and
 * whether the user changed it, click handling by adapter position, item removal and display
 * tracking.
 */
package com.miui.home.folder.api;

import android.view.View;

import com.miui.home.data.ICommercialRemoteShortcutInfo;

public interface IRecommendController {

    boolean canRecommendScreenShow();

    boolean isRecommendSwitchOn();

    void setRecommendSwitchOn(boolean isOn);

    void remove(ICommercialRemoteShortcutInfo shortcutInfo);

    boolean hasUserChangedRecommendSwitchState();

    void onClick(View v, int adapterPosition);

    void trackRecommendAppsDisplayEvent(ICommercialRemoteShortcutInfo shortcutInfo, int index);
}
