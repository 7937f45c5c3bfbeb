/*
 * Keys a launcher component by its ComponentName and UserHandle together. The same activity under
 * two users gives two distinct keys.
 */
package com.miui.home.data;

import android.content.ComponentName;
import android.content.pm.LauncherActivityInfo;
import android.os.UserHandle;

import com.miui.launcher.utils.LauncherUtils;

import java.util.Arrays;

public class ComponentKey {
    /**
     * Computed once in the constructor from both final fields, so it never needs recomputing.
     */
    private final int mHashCode;

    public final ComponentName componentName;
    public final UserHandle user;

    public ComponentKey(ComponentName componentName, UserHandle user) {
        this.componentName = componentName;
        this.user = user;
        this.mHashCode = Arrays.hashCode(new Object[]{componentName, user});
    }

    public int hashCode() {
        return this.mHashCode;
    }

    public boolean equals(Object y) {
        if (y == null) {
            return false;
        } else {
            ComponentKey that = (ComponentKey)y;
            // True only when the other key has a non-null componentName and user that equal this
            // key's. A key with a null componentName or user equals no key.
            return (that.componentName != null && that.componentName.equals(this.componentName)) && (that.user != null && that.user.equals(this.user));
        }
    }

    public String toString() {
        // Produces the flattened component name, then "#", then the numeric user id from
        // LauncherUtils.
        return this.componentName.flattenToString() + "#" + LauncherUtils.getUserId(this.user);
    }

    public static ComponentKey from(LauncherActivityInfo activityInfo) {
        // Builds a key from the activity's component and owning user.
        return new ComponentKey(activityInfo.getComponentName(), activityInfo.getUser());
    }
}
