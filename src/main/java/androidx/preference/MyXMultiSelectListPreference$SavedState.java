/*
 * Parcelable state holding a set of strings. It writes the count and then the array, and reading
 * rebuilds the set from them.
 */
package androidx.preference;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A {@code Parcelable} representing the {@link MultiSelectListPreference}'s state.
 */
class SavedState extends Preference.BaseSavedState {
    // creates instances of this class from a parcel
    public static final Creator<SavedState> CREATOR =
            new Creator<SavedState>() {
                @Override
                public SavedState createFromParcel(Parcel in) {
                    return new SavedState(in);
                }

                @Override
                public SavedState[] newArray(int size) {
                    return new SavedState[size];
                }
            };

    Set<String> mValues;

    /**
     * The count comes first because readStringArray fills an array of the length written. Order is
     * not kept, and equal strings merge in the HashSet.
     */
    SavedState(Parcel source) {
        super(source);
        final int n = source.readInt();
        mValues = new HashSet<>();
        String[] values = new String[n];
        source.readStringArray(values);
        Collections.addAll(mValues, values);
    }

    /**
     * Used when saving; the caller must set mValues before writeToParcel.
     */
    SavedState(Parcelable superState) {
        super(superState);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mValues.size());
        dest.writeStringArray(mValues.toArray(new String[0]));
    }
}
