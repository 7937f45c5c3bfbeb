package com.android.internal.policy;

import android.content.Context;
import com.miui.base.MiuiStubUtil;

/** Stand-in for the OS hook DecorViewStub: the default answers nothing; a registered implementation takes over. */
public interface DecorViewStub {

    static DecorViewStub getInstance() {
        return MiuiStubUtil.getInstance(DecorViewStub.class);
    }

    Context getWindowContext(PhoneWindow phoneWindow);
}
