/*
 * Backs a list choice with a string setting in XMiuiPreferenceHelper. The setting is loaded at
 * construction, saved and broadcast when a different entry is picked, and shown as the summary.
 * mLastState holds the latest saved value, so choosing the same entry again writes nothing.
 */
package androidx.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public class XMiuiListPreference extends ListPreference {
    private String mLastState;
    private String mPrSfSummary[];
    private XMiuiPreferenceHelper Helper;

    public XMiuiListPreference(Context context, AttributeSet attrset) {
        super(context, attrset);
        Helper = new XMiuiPreferenceHelper(context, attrset);
        if(Helper.isValidateKey ())
        {
            mLastState = Helper.getStr ();
        } else
        {
            // With no valid stored key, the first entry value is used as the starting choice.
            mLastState = (String)getEntryValues ()[0];
        }
        setValue(mLastState);
        setSummary (getEntry ());
    }

    /**
     * Returns true, meaning dependents should be disabled, only for an integer value of 0 or less.
     * For example, "0" and "-1" disable them, while "2" and "abc" do not.
     */
    private boolean getDependents(String value)
    {
        boolean disable = true;
        try
        {
            if(Integer.parseInt (value) > 0)
            {
                disable = false;
            }
        }
        catch(NumberFormatException numberformatexception)
        {
            disable = false;
        }
        return disable;
    }

    public boolean callChangeListener (Object newValue) {
        String value = newValue.toString ();
        // Only a value different from the last saved one is stored, broadcast and passed to
        // dependents. The listener result from the parent class is returned either way.
        if (!mLastState.equals (value)) {
            Helper.putStr (value);
            Helper.sendIntent ();
            mLastState = value;
            setValue (value);
            setSummary (getEntry ());
            notifyDependencyChange (getDependents (getValue ()));
        }
        return super.callChangeListener (newValue);
    }

    public boolean shouldDisableDependents () {
        return getDependents (Helper.getStr ());
    }

    protected Object onGetDefaultValue (TypedArray a, int index) {
        return a.getString (index);
    }

    protected void onSetInitialValue (Object defaultValue) {
        // A stored value takes priority. Otherwise a non-null default is saved and broadcast. With
        // neither, the value chosen in the constructor stays.
        if (Helper.isValidateKey ()) {
            mLastState = Helper.getStr ();
        }
        else if (defaultValue != null) {
            mLastState = (String) defaultValue;
            Helper.putStr (mLastState);
            Helper.sendIntent ();
        }
        setValue (mLastState);
        setSummary (getEntry ());
    }
}
