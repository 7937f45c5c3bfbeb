package androidx.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Stand-in for the androidx MultiSelectListPreference (not served): picks a set of entries in a dialog and stores their values. */
public class MultiSelectListPreference extends DialogPreference {
    private static final int[] ATTRS = sorted(android.R.attr.entries, android.R.attr.entryValues);

    private CharSequence[] mEntries;
    private CharSequence[] mEntryValues;
    private final Set<String> mValues = new HashSet<>();
    private final Set<String> mNewValues = new HashSet<>();

    public MultiSelectListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ATTRS, defStyleAttr, defStyleRes);
            mEntries = a.getTextArray(java.util.Arrays.binarySearch(ATTRS, android.R.attr.entries));
            mEntryValues = a.getTextArray(java.util.Arrays.binarySearch(ATTRS, android.R.attr.entryValues));
            a.recycle();
        }
    }

    public MultiSelectListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public MultiSelectListPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiSelectListPreference(Context context) {
        this(context, null);
    }

    public void setEntries(CharSequence[] entries) {
        mEntries = entries;
    }

    public CharSequence[] getEntries() {
        return mEntries;
    }

    public void setEntryValues(CharSequence[] entryValues) {
        mEntryValues = entryValues;
    }

    public CharSequence[] getEntryValues() {
        return mEntryValues;
    }

    public void setValues(Set<String> values) {
        mValues.clear();
        mValues.addAll(values);
        persistStringSet(values);
        notifyChanged();
    }

    public Set<String> getValues() {
        return mValues;
    }

    public int findIndexOfValue(String value) {
        if (value != null && mEntryValues != null) {
            for (int i = mEntryValues.length - 1; i >= 0; i--) {
                if (mEntryValues[i].toString().equals(value)) {
                    return i;
                }
            }
        }
        return -1;
    }

    protected boolean[] getSelectedItems() {
        CharSequence[] entries = mEntryValues == null ? new CharSequence[0] : mEntryValues;
        boolean[] result = new boolean[entries.length];
        for (int i = 0; i < entries.length; i++) {
            result[i] = mValues.contains(entries[i].toString());
        }
        return result;
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        CharSequence[] defaultValues = a.getTextArray(index);
        Set<String> result = new HashSet<>();
        if (defaultValues != null) {
            for (CharSequence defaultValue : defaultValues) {
                result.add(defaultValue.toString());
            }
        }
        return result;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onSetInitialValue(Object defaultValue) {
        setValues(getPersistedStringSet(defaultValue == null ? Collections.emptySet() : (Set<String>) defaultValue));
    }

    @Override
    void prepareDialogBuilder(AlertDialog.Builder builder) {
        mNewValues.clear();
        mNewValues.addAll(mValues);
        builder.setMultiChoiceItems(mEntries, getSelectedItems(), (dialog, which, isChecked) -> {
            String value = mEntryValues[which].toString();
            if (isChecked) {
                mNewValues.add(value);
            } else {
                mNewValues.remove(value);
            }
        });
    }

    @Override
    void applyDialogResult(boolean positiveResult) {
        if (positiveResult && !mNewValues.equals(mValues)) {
            Set<String> values = new HashSet<>(mNewValues);
            if (callChangeListener(values)) {
                setValues(values);
            }
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        if (isPersistent()) {
            return superState;
        }
        SavedState state = new SavedState(superState);
        state.mValues = new HashSet<>(mValues);
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state == null || !state.getClass().equals(SavedState.class)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState myState = (SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        setValues(myState.mValues);
    }

    /** The chosen values of a preference that does not persist them. */
    static class SavedState extends BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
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

        SavedState(Parcel source) {
            super(source);
            String[] values = new String[source.readInt()];
            source.readStringArray(values);
            mValues = new HashSet<>();
            Collections.addAll(mValues, values);
        }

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
}
