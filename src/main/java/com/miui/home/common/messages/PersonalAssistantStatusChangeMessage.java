package com.miui.home.common.messages;

/**
 * Tells receivers that the personal assistant was turned on or off.
 */
public class PersonalAssistantStatusChangeMessage {
    private final boolean mEnabled;

    public PersonalAssistantStatusChangeMessage(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
