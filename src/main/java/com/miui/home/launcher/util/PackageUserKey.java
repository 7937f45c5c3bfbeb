/*
 * Value key pairing a package name with a user, usable in hash-based maps and sets.
 */
package com.miui.home.launcher.util;

import android.os.UserHandle;

import java.util.Arrays;

public class PackageUserKey {
    public String mPackageName;
    public UserHandle mUser;

    private int mHashCode;

    public PackageUserKey(String packageName, UserHandle user) {
        update(packageName, user);
    }

    private void update(String packageName, UserHandle user) {
        mPackageName = packageName;
        mUser = user;
        // The hash is cached here, so the public fields must not be reassigned while the key sits
        // in a hash collection.
        mHashCode = Arrays.hashCode(new Object[]{mPackageName, mUser});
    }

    public int hashCode() {
        return this.mHashCode;
    }

    public boolean equals(Object o) {
        if (!(o instanceof PackageUserKey)) {
            return false;
        }
        PackageUserKey other = (PackageUserKey) o;
        // This key's fields must be non-null; null fields on other simply yield false.
        return mPackageName.equals(other.mPackageName) && mUser.equals(other.mUser);
    }
}
