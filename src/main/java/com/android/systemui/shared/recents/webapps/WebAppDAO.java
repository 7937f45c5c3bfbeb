package com.android.systemui.shared.recents.webapps;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;

/** Keeps the labels of web apps by their activity, in the launcher's preferences. */
public class WebAppDAO {
    private static final String PREFS_NAME = "recents_web_apps";
    private static WebAppDAO sInstance;
    private final SharedPreferences mPrefs;

    private WebAppDAO(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized WebAppDAO getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WebAppDAO(context);
        }
        return sInstance;
    }

    /** The web app of the activity, or null when the activity is no stored web app. */
    public WebAppInfo get(ActivityInfo info) {
        if (info == null) {
            return null;
        }
        ComponentName component = new ComponentName(info.packageName, info.name);
        String label = mPrefs.getString(component.flattenToString(), null);
        return label != null ? new WebAppInfo(component, label) : null;
    }

    public void put(WebAppInfo webAppInfo) {
        mPrefs.edit().putString(webAppInfo.mComponent.flattenToString(), webAppInfo.mLabel).apply();
    }

    public void remove(ComponentName component) {
        mPrefs.edit().remove(component.flattenToString()).apply();
    }
}
