package io.branch.search;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the search SDK's analytics event (not served): collects fields; tracking reaches no server. */
public class CustomEvent {
    private final Map<String, Object> mFields = new LinkedHashMap<>();

    public CustomEvent set(String key, Object value) {
        mFields.put(key, value);
        return this;
    }

    /** Sends the event; false, as no analytics server is reachable. */
    public boolean track() {
        return false;
    }
}
