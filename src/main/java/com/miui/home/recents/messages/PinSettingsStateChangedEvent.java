/*
 * Immutable event carrying the new enabled state of the pin setting.
 */
package com.miui.home.recents.messages;

public class PinSettingsStateChangedEvent {
    public final boolean mIsPinSettingEnabled;

    public PinSettingsStateChangedEvent(boolean isPinSettingEnabled) {
        this.mIsPinSettingEnabled = isPinSettingEnabled;
    }
}
