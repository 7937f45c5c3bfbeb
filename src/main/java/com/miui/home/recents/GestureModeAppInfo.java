/*
 * Records the previous and current task index, updating both only when the index changes.
 */
package com.miui.home.recents;

public class GestureModeAppInfo {
    public int mCurPositionTaskIndex = -1;
    public int mLastRunningTaskIndex = 0;
    public void updateLastPositionTaskIndex(int preTaskIndex, int taskIndex) {
        if (preTaskIndex != taskIndex) {
            mLastRunningTaskIndex = preTaskIndex;
            mCurPositionTaskIndex = taskIndex;
        }
    }
}
