package com.xiaomi.analytics;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the analytics SDK's event (not served): its parameters. */
public class Action {
    final Map<String, Object> mParams = new HashMap<>();

    Action() {
    }

    public Action addParam(String key, String value) {
        mParams.put(key, value);
        return this;
    }

    public Action addParam(String key, long value) {
        mParams.put(key, value);
        return this;
    }
}
