/*
 * Fixed-answer AssistantWidget for one assistant package: the component names are hard-coded,
 * widget support is always on and the priority strategy is always 0.
 */
package com.miui.home.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;

public class AssistantWidgetCompatCN implements AssistantWidget {
    @Override
    public String getPkgName() {
        return "com.miui.personalassistant";
    }

    @Override
    public ComponentName getPickerDetailActivity() {
        return new ComponentName("com.miui.personalassistant", "com.miui.personalassistant.picker.business.detail.PickerDetailActivity");
    }

    @Override
    public ComponentName getPickerHomeActivity() {
        return new ComponentName("com.miui.personalassistant", "com.miui.personalassistant.picker.business.home.pages.PickerHomeActivity");
    }

    @Override
    public boolean isAssistantCTAAgree(Context context) {
        // The setting defaults to 1 when absent, so agreement is reported only when a stored value
        // other than 1 exists; for example, 0 returns true and a missing value returns false.
        int value = Settings.Secure.getInt(context.getContentResolver(), "com.miui.personalassistant.preferences.key_cta_welcome", 1);
        return 1 != value;
    }

    /**
     * A no-op, because none of these answers depend on the installed version.
     */
    @Override
    public void checkAssistantVersion(String pkgName) {

    }

    @Override
    public int getPriorityStrategy(Context context) {
        return 0;
    }

    @Override
    public boolean isSupportMIUIWidget(Context context) {
        return true;
    } // mimui always enabled
}
