package com.miui.enterprise;

import com.miui.base.MiuiStubUtil;

/** Stand-in for the OS enterprise restrictions hook (not served): init resolves the registered implementation, if any. */
public class RestrictionsHelper {
    public static void init() {
        MiuiStubUtil.getInstance(Stub.class);
    }

    /** The OS hook that the stub registry fills with the implementation. */
    public static class Stub {
    }
}
