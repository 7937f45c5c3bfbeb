/*
 * Keeps a boolean that a click inverts once the change listener agrees. A real change is persisted
 * and told to dependents and the view, and the first setChecked persists even when the value is
 * unchanged.
 */
package androidx.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/** Stand-in for the androidx TwoStatePreference (not served): a stored on/off value that a click flips. */
public abstract class TwoStatePreference extends Preference {
    protected boolean mChecked;
    private boolean mCheckedSet;
    private CharSequence mSummaryOn;
    private CharSequence mSummaryOff;
    private boolean mDisableDependentsState;

    public TwoStatePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // This abstract class reads summaryOn, summaryOff and disableDependentsState itself; in
        // androidx its subclasses read these from their own styleables.
        if (attrs != null) {
            int[] attrIds = sorted(android.R.attr.summaryOn, android.R.attr.summaryOff,
                    android.R.attr.disableDependentsState);
            TypedArray a = context.obtainStyledAttributes(attrs, attrIds, defStyleAttr, defStyleRes);
            mSummaryOn = a.getText(java.util.Arrays.binarySearch(attrIds, android.R.attr.summaryOn));
            mSummaryOff = a.getText(java.util.Arrays.binarySearch(attrIds, android.R.attr.summaryOff));
            mDisableDependentsState = a.getBoolean(
                    java.util.Arrays.binarySearch(attrIds, android.R.attr.disableDependentsState), false);
            a.recycle();
        }
    }

    public TwoStatePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public TwoStatePreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwoStatePreference(Context context) {
        this(context, null);
    }

    @Override
    protected void onClick() {
        super.onClick();
        boolean newValue = !isChecked();
        if (callChangeListener(newValue)) {
            setChecked(newValue);
        }
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        boolean changed = mChecked != checked;
        if (changed || !mCheckedSet) {
            mChecked = checked;
            mCheckedSet = true;
            persistBoolean(checked);
            if (changed) {
                notifyDependencyChange(shouldDisableDependents());
                notifyChanged();
            }
        }
    }

    @Override
    public boolean shouldDisableDependents() {
        boolean shouldDisable = mDisableDependentsState ? mChecked : !mChecked;
        return shouldDisable || super.shouldDisableDependents();
    }

    public void setSummaryOn(CharSequence summary) {
        mSummaryOn = summary;
        if (isChecked()) {
            notifyChanged();
        }
    }

    public CharSequence getSummaryOn() {
        return mSummaryOn;
    }

    public void setSummaryOff(CharSequence summary) {
        mSummaryOff = summary;
        if (!isChecked()) {
            notifyChanged();
        }
    }

    public CharSequence getSummaryOff() {
        return mSummaryOff;
    }

    public boolean getDisableDependentsState() {
        return mDisableDependentsState;
    }

    public void setDisableDependentsState(boolean disableDependentsState) {
        mDisableDependentsState = disableDependentsState;
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getBoolean(index, false);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        setChecked(getPersistedBoolean(defaultValue == null ? false : (Boolean) defaultValue));
    }

    /** Shows the on or off summary when one is set. */
    protected void syncSummaryView(PreferenceViewHolder holder) {
        View view = holder.findViewById(android.R.id.summary);
        if (!(view instanceof TextView)) {
            return;
        }
        TextView summaryView = (TextView) view;
        CharSequence summary = mChecked ? mSummaryOn : mSummaryOff;
        if (TextUtils.isEmpty(summary)) {
            summary = getSummary();
        }
        summaryView.setText(summary);
        summaryView.setVisibility(TextUtils.isEmpty(summary) ? View.GONE : View.VISIBLE);
    }
}
