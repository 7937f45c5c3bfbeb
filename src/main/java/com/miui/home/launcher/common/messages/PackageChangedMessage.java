/*
 * Carries the name of a changed package, fixed at construction and returned by getPackageName.
 */
package com.miui.home.launcher.common.messages;

public class PackageChangedMessage {
    private String mPackageName;

    public PackageChangedMessage(String packageName) {
        mPackageName = packageName;
    }

    public String getPackageName() {
        return mPackageName;
    }
}
