/*
 * Carries one int animation-state code, passed to the constructor and read back through
 * getAnimState.
 */
package com.miui.home.launcher.common.messages;

public class FolderRecommendScreenAnimStateMessage {
    private int mAnimState;

    public FolderRecommendScreenAnimStateMessage(int whatMessage) {
        mAnimState = whatMessage;
    }

    public int getAnimState() {
        return mAnimState;
    }
}
