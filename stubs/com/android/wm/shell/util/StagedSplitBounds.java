package com.android.wm.shell.util;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the window shell's split-screen bounds: the two apps' bounds, and from them the
 * divider between them and whether the apps are stacked top and bottom.
 */
public class StagedSplitBounds implements Parcelable {
    public static final Parcelable.Creator<StagedSplitBounds> CREATOR = new Parcelable.Creator<StagedSplitBounds>() {
        @Override
        public StagedSplitBounds createFromParcel(Parcel source) {
            return new StagedSplitBounds(source.readTypedObject(Rect.CREATOR), source.readTypedObject(Rect.CREATOR));
        }

        @Override
        public StagedSplitBounds[] newArray(int size) {
            return new StagedSplitBounds[size];
        }
    };

    public final Rect leftTopBounds;
    public final Rect rightBottomBounds;
    public final Rect visualDividerBounds;
    public final boolean appsStackedVertically;

    public StagedSplitBounds(Rect leftTopBounds, Rect rightBottomBounds) {
        this.leftTopBounds = leftTopBounds;
        this.rightBottomBounds = rightBottomBounds;
        appsStackedVertically = rightBottomBounds.top >= leftTopBounds.bottom;
        if (appsStackedVertically) {
            visualDividerBounds = new Rect(leftTopBounds.left, leftTopBounds.bottom, leftTopBounds.right,
                    rightBottomBounds.top);
        } else {
            visualDividerBounds = new Rect(leftTopBounds.right, leftTopBounds.top, rightBottomBounds.left,
                    leftTopBounds.bottom);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedObject(leftTopBounds, flags);
        dest.writeTypedObject(rightBottomBounds, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "leftTop=" + leftTopBounds + ", rightBottom=" + rightBottomBounds + ", divider=" + visualDividerBounds
                + ", stackedVertically=" + appsStackedVertically;
    }
}
