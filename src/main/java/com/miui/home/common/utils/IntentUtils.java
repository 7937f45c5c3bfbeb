package com.miui.home.common.utils;

import android.content.Intent;

/**
 * Intents that the launcher stores for its items.
 */
public class IntentUtils {
    /** The base intent of an app icon: main action, launcher category, new task. */
    public static Intent getLaunchableIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
    }
}
