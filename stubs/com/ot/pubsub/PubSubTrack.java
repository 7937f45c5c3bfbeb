package com.ot.pubsub;

import android.content.Context;

import java.util.Map;

/** Stand-in for the publish SDK (not served): publishes and tracks nothing. */
public class PubSubTrack {
    private PubSubTrack() {
    }

    public static PubSubTrack createInstance(Context context, Configuration configuration) {
        return new PubSubTrack();
    }

    public void setCustomPrivacyPolicyAccepted(boolean accepted) {
    }

    /** Sends nothing. */
    public void track(String topic, String event, Map<String, Object> params) {
    }

    /** Sends nothing. */
    public void publish(String topic, String data) {
    }
}
