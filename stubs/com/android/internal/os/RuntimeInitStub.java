package com.android.internal.os;

import com.miui.base.MiuiStubUtil;

/** Stand-in for the OS hook RuntimeInitStub: the default does nothing; a registered implementation takes over. */
public class RuntimeInitStub {

    public static RuntimeInitStub getInstance() {
        return MiuiStubUtil.getInstance(RuntimeInitStub.class);
    }

    public String getDefaultUserAgent() {
        return null;
    }

    public void onJE(int pid, int uid, String thread, Throwable e, boolean appIsNull) {
    }
}
