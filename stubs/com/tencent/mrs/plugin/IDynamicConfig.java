package com.tencent.mrs.plugin;

/** Stand-in for the Matrix dynamic config (not served): tuning values by key, with the caller's default. */
public interface IDynamicConfig {
    int get(String key, int defInt);

    long get(String key, long defLong);

    String get(String key, String defStr);
}
