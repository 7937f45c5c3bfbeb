/*
 * Reads an application's manifest metadata to tell whether it is flagged as an app stub; missing
 * metadata or a missing key counts as false.
 */
package com.miui.home.launcher;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;

public class SystemAppStubConfig {
    private Bundle mMetaDate;

    public SystemAppStubConfig(ApplicationInfo applicationInfo) {
        mMetaDate = applicationInfo.metaData;
    }

    public boolean isMiuiAppStub() {
        return mMetaDate != null && mMetaDate.getBoolean("miui_app_stub", false);
    }
}
