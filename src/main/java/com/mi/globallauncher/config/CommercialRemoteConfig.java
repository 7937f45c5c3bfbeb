package com.mi.globallauncher.config;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Switches of the commercial features that a remote config service sets. No such service is
 * reachable from this build, so a fetch brings nothing and every switch keeps its default, off.
 */
public class CommercialRemoteConfig {
    private static final String TAG = "CommercialRemoteConfig";

    public static final CommercialRemoteConfig mInstance = new CommercialRemoteConfig();

    private final Map<String, Boolean> mValues = new HashMap<>();

    private CommercialRemoteConfig() {
    }

    /** Returns the fetched value of the switch, false when none was fetched. */
    public synchronized boolean getBoolean(String key) {
        Boolean value = mValues.get(key);
        return value != null && value;
    }

    /** Asks the remote config service for fresh values; returns whether any arrived. */
    public boolean fetchRemoteConfig() {
        Log.d(TAG, "fetchRemoteConfig: no remote config server reachable");
        return false;
    }
}
