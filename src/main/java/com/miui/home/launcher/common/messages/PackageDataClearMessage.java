/*
 * Carries the package name whose data was cleared, set once and read through getPackageName.
 */
package com.miui.home.launcher.common.messages;

public class PackageDataClearMessage {
    private String mPackageName;

    public PackageDataClearMessage(String packageName) {
        mPackageName = packageName;
    }

    public String getPackageName() {
        return mPackageName;
    }
}
