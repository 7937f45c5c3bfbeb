/*
 * Carries the name of a removed package, stored at construction and returned by getPackageName.
 */
package com.miui.home.launcher.common.messages;

public class PackageRemoveMessage {
    private String mPackageName;

    public PackageRemoveMessage(String packageName) {
        mPackageName = packageName;
    }

    public String getPackageName() {
        return mPackageName;
    }
}
