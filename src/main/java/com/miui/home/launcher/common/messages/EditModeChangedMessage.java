/*
 * Records an edit-state transition as two ints, the current state and the previous one. Both are
 * held in final fields, so a message never changes after construction.
 */
package com.miui.home.launcher.common.messages;

public class EditModeChangedMessage {
    private final int mCurrentEditState;
    private final int mLastEditState;

    public EditModeChangedMessage(int currentState, int lastState) {
        mCurrentEditState = currentState;
        mLastEditState = lastState;
    }

    public int getCurrentEditState() {
        return mCurrentEditState;
    }

    public int getLastEditState() {
        return mLastEditState;
    }
}
