/*
 * Parcelable holder for a recent-task entry with split bounds; in this class parceling reads and
 * writes no data and both task getters return null, so any task contents come from a subclass that
 * overrides them.
 */
package com.android.wm.shell.util;

import android.app.TaskInfo;
import android.os.Parcel;
import android.os.Parcelable;

public class GroupedRecentTaskInfo implements Parcelable {
    /**
     * Builds instances through the parcel constructor, which reads nothing, so a parcel round trip
     * of this class carries no fields.
     */
    public static final Parcelable.Creator<GroupedRecentTaskInfo> CREATOR = new Parcelable.Creator<GroupedRecentTaskInfo>() {
        @Override
        public GroupedRecentTaskInfo createFromParcel(Parcel parcel) {
            return new GroupedRecentTaskInfo(parcel);
        }

        @Override
        public GroupedRecentTaskInfo[] newArray(int size) {
            return new GroupedRecentTaskInfo[size];
        }
    };
    /**
     * Protected so a subclass can fill it, for example from a parcel; it is null unless something
     * assigns it.
     */
    protected StagedSplitBounds mSplitBounds;

    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, matching the parcel constructor that reads nothing.
     */
    public void writeToParcel(Parcel dest, int flags) {
    }

    public GroupedRecentTaskInfo() {
    }

    public GroupedRecentTaskInfo(Parcel parcel) {
    }

    public StagedSplitBounds getSplitBounds() {
        return this.mSplitBounds;
    }

    public TaskInfo getTaskInfo1() {
        return null;
    }

    public TaskInfo getTaskInfo2() {
        return null;
    }
}
