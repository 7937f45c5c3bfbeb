package android.app;

import com.miui.base.MiuiStubUtil;

/** Stand-in for the OS framework hook: init resolves the registered implementation, if any. */
public class MiuiFrameworkStub {

    public static void init() {
        MiuiStubUtil.getInstance(MiuiFrameworkStub.class);
    }
}
