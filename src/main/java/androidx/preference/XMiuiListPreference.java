package androidx.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

/**
 * List preference persisted through the helper. With no stored key, it starts at the first entry
 * value, so empty entry values throw.
 */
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
            mLastState = (String)getEntryValues ()[0];
        }
        setValue(mLastState);
        setSummary (getEntry ());
    }

    /**
     * Returns true, meaning dependents are disabled, only for numeric values of 0 or less.
     * Non-numeric values keep dependents enabled.
     */
    private boolean getDependents(String s)
    {
        boolean flag = true;
        try
        {
            if(Integer.parseInt (s) > 0)
            {
                flag = false;
            }
        }
        catch(NumberFormatException numberformatexception)
        {
            flag = false;
        }
        return flag;
    }

    public boolean callChangeListener (Object obj) {
        String s = obj.toString ();
        // Reselecting the current value skips the write and the broadcast.
        if (!mLastState.equals (s)) {
            Helper.putStr (s);
            Helper.sendIntent ();
            mLastState = s;
            setValue (s);
            setSummary (getEntry ());
            notifyDependencyChange (getDependents (getValue ()));
        }
        return super.callChangeListener (obj);
    }

    public boolean shouldDisableDependents () {
        return getDependents (Helper.getStr ());
    }

    protected Object onGetDefaultValue (TypedArray paramTypedArray, int paramInt) {
        return paramTypedArray.getString (paramInt);
    }

    protected void onSetInitialValue (Object obj) {
        // A stored value wins over the XML default. The default is saved and broadcast only when
        // nothing is stored.
        if (Helper.isValidateKey ()) {
            mLastState = Helper.getStr ();
        }
        else if (obj != null) {
            mLastState = (String) obj;
            Helper.putStr (mLastState);
            Helper.sendIntent ();
        }
        setValue (mLastState);
        setSummary (getEntry ());
    }
}
