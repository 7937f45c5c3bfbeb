package miuix.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.preference.PreferenceViewHolder;

/**
 * Stand-in for the miuix preference library (not served): a checkable row with a radio button.
 * Inside a {@link RadioButtonPreferenceCategory} a click checks it and unchecks the others.
 */
public class RadioButtonPreference extends androidx.preference.CheckBoxPreference {
    public RadioButtonPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public RadioButtonPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RadioButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadioButtonPreference(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        ViewGroup frame = (ViewGroup) holder.findViewById(android.R.id.widget_frame);
        if (frame != null) {
            frame.removeAllViews();
            RadioButton button = new RadioButton(getContext());
            button.setClickable(false);
            button.setFocusable(false);
            button.setChecked(isChecked());
            frame.addView(button);
        }
    }

    @Override
    protected void onClick() {
        if (getParent() instanceof RadioButtonPreferenceCategory) {
            if (!isChecked() && callChangeListener(true)) {
                ((RadioButtonPreferenceCategory) getParent()).setCheckedPreference(this);
            }
        } else if (!isChecked()) {
            super.onClick();
        }
    }
}
