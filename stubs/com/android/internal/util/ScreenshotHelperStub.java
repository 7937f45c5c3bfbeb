package com.android.internal.util;

import android.content.Context;
import com.miui.base.MiuiStubUtil;

/** Stand-in for the OS hook ScreenshotHelperStub: the default answers nothing; a registered implementation takes over. */
public interface ScreenshotHelperStub {

    static ScreenshotHelperStub getInstance() {
        return MiuiStubUtil.getInstance(ScreenshotHelperStub.class);
    }

    void init(Context context);

    String getServiceComponent(Context context);
}
