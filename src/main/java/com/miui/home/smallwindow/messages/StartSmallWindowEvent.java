/*
 * Message object that carries one package name, set in the constructor and read back only through
 * getPkgName, with no setter.
 */
package com.miui.home.smallwindow.messages;

public class StartSmallWindowEvent {
    private String mPkgName;

    public StartSmallWindowEvent(String pkgName) {
        this.mPkgName = pkgName;
    }

    public String getPkgName() {
        return mPkgName;
    }
}
