/*
 * Parcelable creator that rebuilds SavedState objects from a Parcel and allocates arrays of them
 * for unparcelling.
 */
package com.android.launcher2;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator {
    @Override
    public SavedState[] newArray(int size) {
        return new SavedState[size];
    }

    @Override
    public SavedState createFromParcel(Parcel source) {
        return new SavedState(source);
    }
}
