package com.xiaomi.stat;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the stats SDK's event parameters (not served). */
public class MiStatParams {
    private final Map<String, Object> mParams = new HashMap<>();

    public String toJsonString() {
        return new JSONObject(mParams).toString();
    }
}
