package com.mi.globallauncher.messages;

/** Posted on the event bus when the app search (Branch) switch changes. */
public class BranchSwitchChangeMessage {
    private final boolean mSwitchOn;

    public BranchSwitchChangeMessage(boolean switchOn) {
        mSwitchOn = switchOn;
    }

    public boolean isSwitchOn() {
        return mSwitchOn;
    }
}
