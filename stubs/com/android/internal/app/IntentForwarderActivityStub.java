package com.android.internal.app;

import android.content.pm.ResolveInfo;
import com.miui.base.MiuiStubUtil;

/** Stand-in for the OS hook IntentForwarderActivityStub: the default does nothing; a registered implementation takes over. */
public class IntentForwarderActivityStub {

    public static IntentForwarderActivityStub getInstance() {
        return MiuiStubUtil.getInstance(IntentForwarderActivityStub.class);
    }

    public boolean isCustomResolverActivityResolveInfo(ResolveInfo forwardResolveInfo) {
        return false;
    }
}
