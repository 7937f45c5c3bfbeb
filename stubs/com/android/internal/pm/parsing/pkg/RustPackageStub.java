package com.android.internal.pm.parsing.pkg;

import android.content.pm.ApplicationInfo;
import com.miui.base.MiuiStubUtil;

/** Stand-in for the OS hook RustPackageStub: the default answers nothing; a registered implementation takes over. */
public interface RustPackageStub {

    static RustPackageStub getInstance() {
        return MiuiStubUtil.getInstance(RustPackageStub.class);
    }

    void updateApplicationInfo(ApplicationInfo applicationInfo);
}
