package com.android.internal.os;

import com.miui.base.MiuiStubUtil;

/** Stand-in for the OS hook AppCompatEngineStub: the default does nothing; a registered implementation takes over. */
public class AppCompatEngineStub {

    public static AppCompatEngineStub getInstance() {
        return MiuiStubUtil.getInstance(AppCompatEngineStub.class);
    }

    /** Re-runs the zygote in compat mode: without an implementation, there is no compat zygote to run. */
    void execZygoteCompatible(String niceName, boolean is64Bit, CompatArgs compatArgs) {
    }

    /** The compat arguments handed to this process: none without an implementation. */
    CompatArgs getCompatArgs() {
        return null;
    }

    boolean needStartAppCompatible(String[] remainArgs) {
        return false;
    }
}
