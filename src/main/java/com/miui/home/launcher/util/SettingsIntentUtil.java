/*
 * Builds explicit intents that open system settings screens. Generic screens go through the
 * settings app's SubSettings with fragment and title extras. Input screens target an activity in a
 * package chosen by Android version.
 */
package com.miui.home.launcher.util;

import android.content.Context;
import android.content.Intent;

import com.miui.home.common.utils.AndroidVersionUtils;

public class SettingsIntentUtil {

    /**
     * Chosen once at class load from the Android version check.
     */
    public static final String INPUT_SETTINGS_PACKAGE = AndroidVersionUtils.ATLEAST_U ?
            "com.miui.securitycore" : "com.miui.miinput";

    /**
     * title is a string resource id, resolved here through context so the extra carries text.
     */
    public static Intent getMiuiSettingsIntent(String fragment, int title, Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName("com.android.settings", "com.android.settings.SubSettings");
        intent.putExtra(":settings:show_fragment", fragment);
        intent.putExtra(":settings:show_fragment_title", context.getString(title));
        return intent;
    }

    public static Intent getMiuiInputSettingsIntent(String fragment, int title, Context context) {
        Intent intent = new Intent();
        String className;
        // Only two fragment names are recognised, and only the key-shortcut screen gets the
        // fragment and title extras. Any other value leaves the class name empty.
        if ("com.miui.miinput.keyshortcut.KeyShortcutActivity".equals(fragment)) {
            className = "com.miui.miinput.keyshortcut.KeyShortcutActivity";
            intent.putExtra(":settings:show_fragment", fragment);
            intent.putExtra(":settings:show_fragment_title", context.getString(title));
        } else if ("com.miui.miinput.disablebutton.AutoDisableScreenButtonsAppListSettingsActivity".equals(fragment)) {
            className = "com.miui.miinput.disablebutton.AutoDisableScreenButtonsAppListSettingsActivity";
        } else {
            className = "";
        }
        intent.setClassName(INPUT_SETTINGS_PACKAGE, className);
        return intent;
    }
}
