/*
 * Carries one boolean flag, fixed at construction and read through isEnable.
 */
package com.miui.home.launcher.common.messages;

public class SoundEffectEnableMessage {
    private boolean mEnable;

    public SoundEffectEnableMessage(boolean enable) {
        mEnable = enable;
    }

    public boolean isEnable() {
        return mEnable;
    }
}
