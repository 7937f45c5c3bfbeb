/*
 * Carries a single setting key string, fixed at construction and read back through getKey.
 */
package com.miui.home.launcher.common.messages;

public class AllAppsSettingChangeMessage {
    private String key;

    public AllAppsSettingChangeMessage(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
