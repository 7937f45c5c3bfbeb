/*
 * Pairs a long screen id with an int delete-time code, both set in the constructor.
 */
package com.miui.home.launcher.common.messages;

public class DeleteCellScreenMessage {
    /** message \ delete time */
    public static int BEFORE_DELETE = 0;
    
    /**
     * Only the delete-time code has a getter.
     */
    private long mScreenId;
    private int mDeleteTime;
    
    /**
     * Pass BEFORE_DELETE, which is 0, as deleteTime for that case.
     */
    public DeleteCellScreenMessage(long screenId, int deleteTime) {
        mScreenId = screenId;
        mDeleteTime = deleteTime;
    }
    
    public int getDeleteTime() {
        return mDeleteTime;
    }
}
