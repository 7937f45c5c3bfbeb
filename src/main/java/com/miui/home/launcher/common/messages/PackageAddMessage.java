/*
 * Carries the name of an added package, set in the constructor and read through getPackageName.
 */
package com.miui.home.launcher.common.messages;

public class PackageAddMessage {
    private String mPackageName;

    public PackageAddMessage(String packageName) {
        mPackageName = packageName;
    }

    public String getPackageName() {
        return mPackageName;
    }
}
