package com.xiaomi.onetrack;

import android.content.Context;

import java.util.Map;

/** Stand-in for the tracking SDK (not served): sends nothing and holds no device id. */
public class OneTrack {
    /** Whether the tracker reports for an app or for a plugin inside one. */
    public enum Mode {
        APP, PLUGIN
    }

    private OneTrack() {
    }

    public static OneTrack createInstance(Context context, Configuration configuration) {
        return new OneTrack();
    }

    /** Nothing goes over any network. */
    public static void setUseSystemNetTrafficOnly() {
    }

    public void setCustomPrivacyPolicyAccepted(boolean accepted) {
    }

    /** No advertising id is fetched. */
    public void refreshGetOaidTime() {
    }

    public boolean hasMemoryOaid() {
        return false;
    }

    /** Sends nothing. */
    public void track(String event, Map<String, Object> params) {
    }

    /** Sends nothing. */
    public void trackPluginEvent(String pluginId, String event, Map<String, Object> params) {
    }

    /** Sends nothing. */
    public void adTrack(String event, Map<String, Object> params) {
    }
}
