package com.miui.home.launcher.module;

/**
 * Event posted when loading a module package has succeeded or failed.
 */
public class ModuleLoadMessage {
    private final String mPackageName;
    private final boolean mSuccess;

    public ModuleLoadMessage(String packageName, boolean success) {
        mPackageName = packageName;
        mSuccess = success;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public boolean isSuccess() {
        return mSuccess;
    }
}
