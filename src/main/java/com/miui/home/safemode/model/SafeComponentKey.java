package com.miui.home.safemode.model;

import android.content.ComponentName;
import android.os.UserHandle;

import java.util.Objects;

/**
 * An activity of one user profile; the same app in another profile is another key.
 */
public class SafeComponentKey {
    public final ComponentName componentName;
    public final UserHandle user;

    public SafeComponentKey(ComponentName componentName, UserHandle user) {
        this.componentName = componentName;
        this.user = user;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SafeComponentKey)) {
            return false;
        }
        SafeComponentKey other = (SafeComponentKey) o;
        return Objects.equals(componentName, other.componentName) && Objects.equals(user, other.user);
    }

    @Override
    public int hashCode() {
        return Objects.hash(componentName, user);
    }

    @Override
    public String toString() {
        return componentName + "#" + user;
    }
}
