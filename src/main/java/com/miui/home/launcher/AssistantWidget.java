/*
 * Describes the assistant app behind the minus screen: its package, picker activities, feature
 * flags, priority strategy and consent state.
 */
package com.miui.home.launcher;

import android.content.ComponentName;
import android.content.Context;

public interface AssistantWidget {
    // glboal / miui 封装
    ComponentName getPickerDetailActivity();

    ComponentName getPickerHomeActivity();

    String getPkgName();

    boolean isSupportMIUIWidget(Context context);

    /**
     * Implementations that don't override these two defaults report both features as always
     * enabled.
     */
    default boolean isMinusScreen2x1Enabled(Context context) {
        return true;
    }
    default boolean isAppVaultSettingConsistency(Context context) {
        return true;
    }

    int getPriorityStrategy(Context context);

    boolean isAssistantCTAAgree(Context context);

    void checkAssistantVersion(String pkgName);
}
