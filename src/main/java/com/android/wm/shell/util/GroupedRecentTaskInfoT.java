/*
 * Parcelable recent-task group holding up to two recent tasks and their split bounds, read from
 * and written to a Parcel in the same order: first task, second task, split bounds. Each field
 * goes as a typed object, so any of them may be null on either side of the round trip. toString
 * gives a one-line description of both tasks for logs.
 */
package com.android.wm.shell.util;

import android.app.ActivityManager;
import android.app.WindowConfiguration;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.miui.launcher.utils.ConfigurationUtils;

public class GroupedRecentTaskInfoT extends GroupedRecentTaskInfo implements Parcelable {
    /**
     * Declared with the base type but creates this subclass, so parcel data written by
     * writeToParcel is read back through the matching constructor.
     */
    public static final Parcelable.Creator<GroupedRecentTaskInfo> CREATOR = new Parcelable.Creator<GroupedRecentTaskInfo>() {
        @Override
        public GroupedRecentTaskInfo createFromParcel(Parcel parcel) {
            return new GroupedRecentTaskInfoT(parcel);
        }

        @Override
        public GroupedRecentTaskInfo[] newArray(int size) {
            return new GroupedRecentTaskInfoT[size];
        }
    };
    protected ActivityManager.RecentTaskInfo mTaskInfo1;
    protected ActivityManager.RecentTaskInfo mTaskInfo2;

    /**
     * The read order must match writeToParcel exactly; swapping two reads would decode one field's
     * bytes as another.
     */
    public GroupedRecentTaskInfoT(Parcel parcel) {
        this.mTaskInfo1 = parcel.readTypedObject(ActivityManager.RecentTaskInfo.CREATOR);
        this.mTaskInfo2 = parcel.readTypedObject(ActivityManager.RecentTaskInfo.CREATOR);
        this.mSplitBounds = parcel.readTypedObject(StagedSplitBounds.CREATOR);
    }

    /**
     * Narrows the base return type to RecentTaskInfo and returns the task read from the parcel, or
     * null.
     */
    public ActivityManager.RecentTaskInfo getTaskInfo1() {
        return this.mTaskInfo1;
    }

    public ActivityManager.RecentTaskInfo getTaskInfo2() {
        return this.mTaskInfo2;
    }

    public String toString() {
        // A null task becomes the text "null": with a first task of id 7 and no second task the
        // result contains "Task2: null", and split bounds are appended only when present.
        String taskInfoStr1 = "Task1: " + getTaskInfo(this.mTaskInfo1) + ", Task2: " + getTaskInfo(this.mTaskInfo2);
        if (this.mSplitBounds != null) {
            return taskInfoStr1 + ", SplitBounds: " + this.mSplitBounds.toString();
        }
        return taskInfoStr1;
    }

    private String getTaskInfo(ActivityManager.RecentTaskInfo taskInfo) {
        if (taskInfo == null) {
            return null;
        }
        // Shows the base intent's component, or "null" when there is no base intent, and a
        // windowing-mode name taken from the task info through ConfigurationUtils.
        return "id=" + taskInfo.taskId + " baseIntent=" + (taskInfo.baseIntent != null ? taskInfo.baseIntent.getComponent() : "null") + "winMode=" + WindowConfiguration.windowingModeToString(ConfigurationUtils.getWindowingModeFromTaskInfo(taskInfo));
    }

    @Override // com.android.wm.shell.util.GroupedRecentTaskInfo
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the three typed objects in the order the parcel constructor reads them.
        dest.writeTypedObject(this.mTaskInfo1, flags);
        dest.writeTypedObject(this.mTaskInfo2, flags);
        dest.writeTypedObject(this.mSplitBounds, flags);
    }

    @Override // com.android.wm.shell.util.GroupedRecentTaskInfo
    public int describeContents() {
        return 0;
    }
}
