package com.android.launcher2;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import com.miui.home.util.DeviceFeatures;

/**
 * A two-state preference stored as a boolean, with a separate summary for each state. Subclasses
 * bind the view and call syncSummaryView and sendAccessibilityEvent.
 */
public abstract class CheckablePreference extends Preference {
    /**
     * Package-private so subclasses in this package read it while binding.
     */
    boolean mChecked;

    private CharSequence summaryOn;
    private CharSequence summaryOff;
    private boolean accessibilityEventPending;
    private boolean disableDependentsState;

    public CheckablePreference(Context context) {
        this(context, null);
    }

    public CheckablePreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckablePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isChecked() {
        return mChecked;
    }

    @Override
    protected void onClick() {
        super.onClick();

        boolean newValue = !isChecked();
        // Set before the change listener runs, so the click is still announced even if the change
        // is refused. The event then waits for the next bind.
        accessibilityEventPending = true;
        if (callChangeListener(newValue)) {
            setChecked(newValue);
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // A missing attribute defaults to unchecked.
        return a.getBoolean(index, false);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only an exact SavedState is unwrapped. Null or any other class, including a subclass,
        // goes straight to super.
        if ((state == null) || !state.getClass().equals(SavedState.class)) {
            // Didn't save state for us in onSaveInstanceState
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState myState = (SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        setChecked(myState.checked);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        // A persistent value comes back from SharedPreferences, so only non-persistent state goes
        // into the bundle.
        if (isPersistent()) {
            // No need to save instance state since it's persistent
            return superState;
        }

        final SavedState myState = new SavedState(superState);
        myState.checked = isChecked();
        return myState;
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // On restore, the current mChecked is the fallback when nothing is persisted. Otherwise
        // defaultValue must be a non-null Boolean, or unboxing throws.
        setChecked(restoreValue ? getPersistedBoolean(mChecked) : (Boolean) defaultValue);
    }

    void sendAccessibilityEvent(View view) {
        AccessibilityManager accessibilityManager = AccessibilityManager.getInstance(getContext());
        // Events are sent only for a pending click while accessibility is on. Clearing the flag
        // afterwards means a plain rebind never announces a click.
        if (accessibilityEventPending && accessibilityManager.isEnabled()) {
            AccessibilityEvent event = AccessibilityEvent.obtain();
            event.setEventType(AccessibilityEvent.TYPE_VIEW_CLICKED);
            // onInitializeAccessibilityEvent exists only from API 14.
            if (DeviceFeatures.isIcsOrLater()) {
                view.onInitializeAccessibilityEvent(event);
            }
            view.dispatchPopulateAccessibilityEvent(event);
            accessibilityManager.sendAccessibilityEvent(event);
        }

        accessibilityEventPending = false;
    }

    /**
     * Sets the checked state and saves it to the
     * {@link android.content.SharedPreferences}.
     * 
     * @param checked The checked state.
     */
    public void setChecked(boolean checked) {
        // Setting the same value is a no-op: nothing is persisted and no listener is notified.
        if (mChecked != checked) {
            mChecked = checked;
            persistBoolean(checked);
            // Dependents are updated before the row is told to redraw.
            notifyDependencyChange(shouldDisableDependents());
            notifyChanged();
        }
    }

    /**
     * Sets whether dependents are disabled when this preference is checked.
     * 
     * @param disableDependentsState The state to disable dependents upon.
     */
    public void setDisableDependentsState(boolean disableDependentsState) {
        this.disableDependentsState = disableDependentsState;
    }

    /**
     * Sets the summary shown while this preference is unchecked. Listeners
     * are notified if the preference is currently unchecked.
     * 
     * @param summary The summary for the preference.
     */
    public void setSummaryOff(CharSequence summary) {
        // Notifies only when this is the summary currently shown.
        summaryOff = summary;
        if (!isChecked()) {
            notifyChanged();
        }
    }

    /**
     * Sets the summary shown while this preference is checked. Listeners
     * are notified if the preference is currently checked.
     * 
     * @param summary The summary for the preference.
     */
    public void setSummaryOn(CharSequence summary) {
        // Notifies only when this is the summary currently shown.
        summaryOn = summary;
        if (isChecked()) {
            notifyChanged();
        }
    }

    @Override
    public boolean shouldDisableDependents() {
        // Example: with disableDependentsState false, dependents are disabled while unchecked;
        // with true, while checked. The base rule can also disable them.
        boolean shouldDisableDependents = disableDependentsState ? mChecked : !mChecked;
        return shouldDisableDependents || super.shouldDisableDependents();
    }

    void syncSummaryView(View view) {
        // Sync the summary view
        TextView summaryView = (TextView) view.findViewById(android.R.id.summary);
        if (summaryView != null) {
            boolean useDefaultSummary = true;
            // Order of choice: the summary for the current state, then the general summary, else
            // the view is hidden. For example, checked with summaryOn null falls back to
            // getSummary().
            if (mChecked && summaryOn != null) {
                summaryView.setText(summaryOn);
                useDefaultSummary = false;
            } else if (!mChecked && summaryOff != null) {
                summaryView.setText(summaryOff);
                useDefaultSummary = false;
            }

            if (useDefaultSummary) {
                final CharSequence summary = getSummary();
                if (summary != null) {
                    summaryView.setText(summary);
                    useDefaultSummary = false;
                }
            }

            int newVisibility = View.GONE;
            if (!useDefaultSummary) {
                // Someone has written to it
                newVisibility = View.VISIBLE;
            }
            // Visibility is set only when it actually changes.
            if (newVisibility != summaryView.getVisibility()) {
                summaryView.setVisibility(newVisibility);
            }
        }
    }
}
