package androidx.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

/** Stand-in for the androidx ListPreference (not served): picks one of its entries in a dialog and stores its value. */
public class ListPreference extends DialogPreference {
    private static final int[] ATTRS = sorted(android.R.attr.entries, android.R.attr.entryValues);

    private CharSequence[] mEntries;
    private CharSequence[] mEntryValues;
    private String mValue;
    private boolean mValueSet;
    private int mClickedDialogEntryIndex;

    public ListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ATTRS, defStyleAttr, defStyleRes);
            mEntries = a.getTextArray(java.util.Arrays.binarySearch(ATTRS, android.R.attr.entries));
            mEntryValues = a.getTextArray(java.util.Arrays.binarySearch(ATTRS, android.R.attr.entryValues));
            a.recycle();
        }
    }

    public ListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ListPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListPreference(Context context) {
        this(context, null);
    }

    public void setEntries(CharSequence[] entries) {
        mEntries = entries;
    }

    public void setEntries(int entriesResId) {
        setEntries(getContext().getResources().getTextArray(entriesResId));
    }

    public CharSequence[] getEntries() {
        return mEntries;
    }

    public void setEntryValues(CharSequence[] entryValues) {
        mEntryValues = entryValues;
    }

    public void setEntryValues(int entryValuesResId) {
        setEntryValues(getContext().getResources().getTextArray(entryValuesResId));
    }

    public CharSequence[] getEntryValues() {
        return mEntryValues;
    }

    /** Stores value and re-binds the row. */
    public void setValue(String value) {
        boolean changed = !TextUtils.equals(mValue, value);
        if (changed || !mValueSet) {
            mValue = value;
            mValueSet = true;
            persistString(value);
            if (changed) {
                notifyChanged();
            }
        }
    }

    public String getValue() {
        return mValue;
    }

    public int getValueIndex() {
        return findIndexOfValue(mValue);
    }

    public CharSequence getEntry() {
        int index = getValueIndex();
        return index >= 0 && mEntries != null ? mEntries[index] : null;
    }

    public int findIndexOfValue(String value) {
        if (value != null && mEntryValues != null) {
            for (int i = mEntryValues.length - 1; i >= 0; i--) {
                if (TextUtils.equals(mEntryValues[i].toString(), value)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void setValueIndex(int index) {
        if (mEntryValues != null) {
            setValue(mEntryValues[index].toString());
        }
    }

    @Override
    public CharSequence getSummary() {
        CharSequence summary = super.getSummary();
        if (summary == null) {
            return null;
        }
        CharSequence entry = getEntry();
        String formatted = String.format(summary.toString(), entry == null ? "" : entry);
        return TextUtils.equals(formatted, summary) ? summary : formatted;
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        setValue(getPersistedString((String) defaultValue));
    }

    /** Chooses the entry at index when the change listener agrees. */
    void chooseIndex(int index) {
        if (index >= 0 && mEntryValues != null) {
            String value = mEntryValues[index].toString();
            if (callChangeListener(value)) {
                setValue(value);
            }
        }
    }

    @Override
    void prepareDialogBuilder(AlertDialog.Builder builder) {
        mClickedDialogEntryIndex = findIndexOfValue(mValue);
        builder.setSingleChoiceItems(mEntries, mClickedDialogEntryIndex, (dialog, which) -> {
            mClickedDialogEntryIndex = which;
            dialog.dismiss();
            chooseIndex(which);
        });
        builder.setPositiveButton(null, null);
    }
}
