/*
 * Carries one predicted app as a package name, class name and user, exposed only through getters.
 */
package com.miui.launcher.appprediction;

import android.os.UserHandle;

import java.util.Objects;

public class AppPredictionInfo {
    private String mPackageName;
    private String mClassName;
    private UserHandle mUser;

    /**
     * Throws NullPointerException for a null package name or user; the class name is not checked
     * and may be stored as null.
     */
    public AppPredictionInfo(String packageName, String className, UserHandle user) {
        Objects.requireNonNull(packageName);
        mPackageName = packageName;
        mClassName = className;
        Objects.requireNonNull(user);
        mUser = user;
    }

    public String getClassName() {
        return mClassName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public UserHandle getUser() {
        return mUser;
    }
}
