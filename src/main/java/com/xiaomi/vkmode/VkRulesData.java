/*
 * Holds one vk rule set: a version, enabled and A/B test flags, and white and black package lists.
 */
package com.xiaomi.vkmode;

import android.util.ArraySet;

public class VkRulesData {
    private boolean abTest;
    private boolean enabled;
    private final ArraySet<String> whiteListPackages = new ArraySet<>();
    private final ArraySet<String> blackListPackages = new ArraySet<>();
    private long version;

    public long getVersion() {
        return this.version;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isAbTest() {
        return this.abTest;
    }

    /**
     * Returns the field itself, so any change a caller makes to the set changes this object.
     */
    public ArraySet<String> getWhiteListPackages() {
        return this.whiteListPackages;
    }

    public ArraySet<String> getBlackListPackages() {
        return this.blackListPackages;
    }
}
