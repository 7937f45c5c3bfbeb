package com.miui.home.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.miui.home.R;
import com.miui.mihome.versioncheck.GrayVersionCheckerActivity;
import com.miui.mihome.versioncheck.GrayVersionCheckerService;

/**
 * Start-up work of the lock screen and theme app: remembering its context, filling in default
 * settings and checking for a new version.
 */
public class AppInitializer {
    private static Context sContext;

    public static void initContext(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Writes the default values of the lock screen settings that were never set. */
    public static void initDefaults(Context context) {
        PreferenceManager.setDefaultValues(context, R.xml.locker_setting_preferences, false);
    }

    /**
     * Called when a theme screen opens: makes sure the context and defaults are set, and checks
     * for a new version when checkUpdate is true and the user lets the app check by itself.
     */
    public static void initialize(Activity activity, boolean checkUpdate, boolean silent) {
        if (sContext == null) {
            initContext(activity);
            initDefaults(activity);
        }
        if (checkUpdate && UpdateSettings.isAutoCheckAll(activity)) {
            checkVersion(activity, false, silent);
        }
    }

    /**
     * Checks for a new version: asked by the user (fromUser), the check screen opens and asks the
     * server; otherwise the background checker service runs it, showing nothing unless it finds
     * an update, so silent needs no handling here.
     */
    public static void checkVersion(Activity activity, boolean fromUser, boolean silent) {
        if (fromUser) {
            Intent intent = new Intent(activity, GrayVersionCheckerActivity.class);
            intent.putExtra("from_where", "LockerSettingPreferenceActivity");
            activity.startActivity(intent);
        } else {
            activity.startService(new Intent(activity, GrayVersionCheckerService.class));
        }
    }
}
