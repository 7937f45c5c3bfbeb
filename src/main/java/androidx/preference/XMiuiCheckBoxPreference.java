/*
 * Backs a checkbox with an int setting in XMiuiPreferenceHelper, using 1 for checked and 0 for
 * unchecked. State changes are written through the helper, which is then told to send an intent.
 */
package androidx.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public class XMiuiCheckBoxPreference extends CheckBoxPreference {
    private int mDefaultValue;
    private XMiuiPreferenceHelper Helper;

    public XMiuiCheckBoxPreference(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        Helper = new XMiuiPreferenceHelper(context, attributeset);
        String def = Helper.getAttributeAndroidValue("defaultValue");
        if (def == null || def.equals(""))
        {
            // When the XML has no android defaultValue, the helper's boolean attribute is used
            // instead.
            setDefaultValue(Helper.getAttributeAndroidBool("defaultValue", false));
        }
        setChecked(Helper.getBool(mDefaultValue));
    }

    protected Object onGetDefaultValue(TypedArray a, int index)
    {
        mDefaultValue = a.getBoolean(index, false) ? 1 : 0;
        return Integer.valueOf(mDefaultValue);
    }

    protected void onSetInitialValue(Object defaultValue)
    {
        if (defaultValue instanceof Boolean)
            mDefaultValue = ((Boolean)defaultValue ? 1 : 0);
        setChecked(Helper.getBool(mDefaultValue));
    }

    public void setChecked(boolean checked)
    {
        if (checked != isChecked ())
        {
            super.setChecked(checked);
        }
        // Writes and broadcasts when the new state differs from what the helper gives for
        // mDefaultValue, or whenever the helper reports the key as not valid.
        if ((checked != Helper.getBool(mDefaultValue)) ||
                (!Helper.isValidateKey ()))
        {
            Helper.setInt((checked ? 1 : 0));
            Helper.sendIntent ();
        }
    }
}
