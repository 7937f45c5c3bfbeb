/*
 * Key pairing a package name with its user profile in final fields, so one app in two profiles
 * gives two distinct entries; equals and hashCode use both fields.
 */
package com.miui.home.isolate.security;

import android.content.pm.LauncherActivityInfo;
import android.os.UserHandle;

public class PackageAndUser {
    public final String packageName;

    public final UserHandle user;

    public PackageAndUser(String packageName, UserHandle user) {
        this.packageName = packageName;
        this.user = user;
    }

    @Override
    public int hashCode() {
        return packageName.hashCode() ^ user.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        PackageAndUser other = (PackageAndUser) o;
        return packageName.equals(other.packageName) && user.equals(other.user);
    }

    @Override
    public String toString() {
        return "[packageName = " + packageName + ", user = " + user + ']';
    }

    /**
     * Uses the component's package, so all activities of one app in one profile yield equal keys.
     */
    public static PackageAndUser from(LauncherActivityInfo item) {
        return new PackageAndUser(item.getComponentName().getPackageName(), item.getUser());
    }
}
