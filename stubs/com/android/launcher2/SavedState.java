package com.android.launcher2;

import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;

/** Stand-in for the older launcher's saved state of a two-state preference: its checked flag. */
public class SavedState extends Preference.BaseSavedState {
    public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();

    boolean checked;

    public SavedState(Parcel source) {
        super(source);
        checked = source.readInt() == 1;
    }

    public SavedState(Parcelable superState) {
        super(superState);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(checked ? 1 : 0);
    }
}
