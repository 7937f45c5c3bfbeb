/*
 * Carries an int padding-update reason, required by the constructor, plus an optional preview flag
 * that stays false unless set.
 */
package com.miui.home.launcher.common.messages;

public class FolderStateChangedMessage {

    private int mUpdatePaddingReason;
    private boolean isFromEnterPreview;

    public FolderStateChangedMessage(int updatePaddingReason) {
        mUpdatePaddingReason = updatePaddingReason;
    }

    public boolean isFromEnterPreview(){
        return isFromEnterPreview;
    }

    /**
     * Returns this so the flag can be set in the same expression as construction, e.g. new
     * FolderStateChangedMessage(r).setFromEnterPreview(true).
     */
    public FolderStateChangedMessage setFromEnterPreview(boolean fromEnterPreview) {
        isFromEnterPreview = fromEnterPreview;
        return this;
    }

    /**
     * Returns the padding-update reason passed to the constructor.
     */
    public int getMessage() {
        return mUpdatePaddingReason;
    }
}
