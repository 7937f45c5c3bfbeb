/*
 * Supplies Matrix with fixed values for a few configuration keys and falls back to the caller's
 * default for every other key. The int and long lookups compare the key against MatrixEnum
 * constant names, while the String lookup always returns the default. Each int and long lookup
 * wraps its work in AppMethodBeat.i and AppMethodBeat.o calls that share one id per method. Two of
 * the overrides also send a before-and-after message through the MatrixLog proxy stub.
 */
package com.miui.home.launcher.monitor;

import com.tencent.matrix.trace.core.AppMethodBeat;
import com.tencent.mrs.plugin.IDynamicConfig;

public class DynamicConfig implements IDynamicConfig {

    public DynamicConfig() {
    }

    /**
     * Both enable flags are fixed to true and read no setting.
     */
    public boolean isMatrixEnable() {
        return true;
    }

    public boolean isTraceEnable() {
        return true;
    }

    @Override
    public int get(String key, int defStr) {
        AppMethodBeat.i(22739);
        // Resource detection is capped at 2 attempts whatever defStr is, and the log line records
        // which default was replaced.
        if (MatrixEnum.clicfg_matrix_resource_max_detect_times.name().equals(key)) {
            int value = 2;
            DynamicConfig$_lancet.com_miui_home_launcher_aop_LogHooker_mi("Matrix.DynamicConfigImplDemo", "key:" + key + ", before change:" + defStr + ", after change, value:" + value, new Object[0]);
            AppMethodBeat.o(22739);
            return value;
        }

        if (MatrixEnum.clicfg_matrix_trace_fps_report_threshold.name().equals(key)) {
            AppMethodBeat.o(22739);
            return 10000;
        }

        if (MatrixEnum.clicfg_matrix_trace_fps_time_slice.name().equals(key)) {
            AppMethodBeat.o(22739);
            return 12000;
        }

        if (MatrixEnum.clicfg_matrix_trace_evil_method_threshold.name().equals(key)) {
            AppMethodBeat.o(22739);
            return 50;
        }
        // Any key not matched above, including null (equals(null) is false), gets the caller's
        // default back unchanged.
        AppMethodBeat.o(22739);
        return defStr;
    }

    @Override
    public long get(final String key, long defStr) {
        AppMethodBeat.i(22740);
        // The fps report threshold is answered as 10000 in both overloads, so it applies whether
        // Matrix asks for an int or a long.
        if (MatrixEnum.clicfg_matrix_trace_fps_report_threshold.name().equals(key)) {
            AppMethodBeat.o(22740);
            return 10000;
        }

        // A resource detection interval of 2000 ms replaces the default, and the change is logged
        // in the same way as the int override.
        if (MatrixEnum.clicfg_matrix_resource_detect_interval_millis.name().equals(key)) {
            long value = 2000;
            DynamicConfig$_lancet.com_miui_home_launcher_aop_LogHooker_mi("Matrix.DynamicConfigImplDemo", key + ", before change:" + defStr + ", after change, value:" + value, new Object[0]);
            AppMethodBeat.o(22740);
            return value; //ms
        }
        AppMethodBeat.o(22740);
        return defStr;
    }

    @Override
    public String get(final String key, final String defStr) {
        return defStr;
    }

}
