package com.tencent.mrs.plugin;

/** Stand-in for the Matrix dynamic config (not served): tuning values by key, with the caller's default. */
public interface IDynamicConfig {
    /** The config keys, looked up by name. */
    enum MatrixEnum {
        clicfg_matrix_resource_max_detect_times,
        clicfg_matrix_resource_detect_interval_millis,
        clicfg_matrix_trace_fps_report_threshold,
        clicfg_matrix_trace_fps_time_slice,
        clicfg_matrix_trace_evil_method_threshold
    }

    int get(String key, int defInt);

    long get(String key, long defLong);

    String get(String key, String defStr);
}
