package miuix.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;
import androidx.preference.TwoStatePreference;

/** Stand-in for the miuix preference library (not served): a group in which one radio button is checked. */
public class RadioButtonPreferenceCategory extends PreferenceCategory {
    public RadioButtonPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RadioButtonPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadioButtonPreferenceCategory(Context context) {
        super(context);
    }

    /** Checks the given child and unchecks every other checkable child. */
    public void setCheckedPreference(Preference checked) {
        for (int i = 0; i < getPreferenceCount(); i++) {
            Preference p = getPreference(i);
            if (p instanceof TwoStatePreference) {
                ((TwoStatePreference) p).setChecked(p == checked);
            }
        }
    }

    /** The checked child, or null. */
    public Preference getCheckedPreference() {
        for (int i = 0; i < getPreferenceCount(); i++) {
            Preference p = getPreference(i);
            if (p instanceof TwoStatePreference && ((TwoStatePreference) p).isChecked()) {
                return p;
            }
        }
        return null;
    }
}
