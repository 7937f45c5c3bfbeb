package com.android.internal.os;

import com.miui.base.MiuiStubUtil;

/** Stand-in for the OS hook AppCompatEngineStub: the default does nothing; a registered implementation takes over. */
public class AppCompatEngineStub {

    public static AppCompatEngineStub getInstance() {
        return MiuiStubUtil.getInstance(AppCompatEngineStub.class);
    }
}
