package miuix.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceViewHolder;

import miuix.appcompat.widget.Spinner;

/**
 * Stand-in for the miuix preference library (not served): a list preference shown as a spinner
 * at the end of its row; a tap on the row drops the entries down, a pick sets the value when the
 * change listener agrees.
 */
public class DropDownPreference extends ListPreference {
    private Spinner mSpinner;

    public DropDownPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public DropDownPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DropDownPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DropDownPreference(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        ViewGroup frame = (ViewGroup) holder.findViewById(android.R.id.widget_frame);
        if (frame == null) {
            return;
        }
        if (mSpinner == null) {
            mSpinner = new Spinner(getContext());
            mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    onSpinnerPick(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
        if (mSpinner.getParent() instanceof ViewGroup) {
            ((ViewGroup) mSpinner.getParent()).removeView(mSpinner);
        }
        frame.removeAllViews();
        frame.addView(mSpinner);
        CharSequence[] entries = getEntries() != null ? getEntries() : new CharSequence[0];
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_item, entries);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(adapter);
        mSpinner.setEnabled(isEnabled());
        int index = findIndexOfValue(getValue());
        if (index >= 0) {
            mSpinner.setSelection(index);
        }
    }

    private void onSpinnerPick(int position) {
        CharSequence[] values = getEntryValues();
        if (values == null || position < 0 || position >= values.length) {
            return;
        }
        String value = values[position].toString();
        if (value.equals(getValue())) {
            return;
        }
        if (callChangeListener(value)) {
            setValue(value);
        } else {
            int index = findIndexOfValue(getValue());
            if (index >= 0) {
                mSpinner.setSelection(index);
            }
        }
    }

    @Override
    protected void onClick() {
        if (mSpinner != null && mSpinner.isAttachedToWindow()) {
            mSpinner.performClick();
        }
    }
}
