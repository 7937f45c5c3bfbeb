package com.xiaomi.screenprojection;

import com.miui.base.MiuiStubUtil;

/** Stand-in for the OS screen projection stub (not served): resolves the registered implementation, if any. */
public class IMiuiScreenProjectionStub {
    public static IMiuiScreenProjectionStub getInstance() {
        return MiuiStubUtil.getInstance(IMiuiScreenProjectionStub.class);
    }
}
