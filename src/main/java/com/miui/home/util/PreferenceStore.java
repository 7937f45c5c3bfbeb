package com.miui.home.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values the lock screen app keeps about itself: when it was last active, its channel and its
 * install id.
 */
public class PreferenceStore {
    private static final String FILE = "preference_store";
    private static final String KEY_LAST_ACTIVE_TIME = "last_active_time";
    private static final String KEY_CHANNEL_ID = "channel_id";
    private static final String KEY_GUID = "guid";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** When the app was last recorded active, in milliseconds; 0 when never. */
    public static long getLastActiveTime(Context context) {
        return prefs(context).getLong(KEY_LAST_ACTIVE_TIME, 0L);
    }

    public static void saveActiveTime(Context context) {
        prefs(context).edit().putLong(KEY_LAST_ACTIVE_TIME, System.currentTimeMillis()).apply();
    }

    public static String getChannelId(Context context) {
        return prefs(context).getString(KEY_CHANNEL_ID, null);
    }

    public static void setChannelId(Context context, String channelId) {
        prefs(context).edit().putString(KEY_CHANNEL_ID, channelId).apply();
    }

    public static String getGuid(Context context) {
        return prefs(context).getString(KEY_GUID, null);
    }

    public static void setGuid(Context context, String guid) {
        prefs(context).edit().putString(KEY_GUID, guid).apply();
    }
}
