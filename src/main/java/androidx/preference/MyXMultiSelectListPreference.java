/*
 * Extends a multi-select list preference so its chosen set is mirrored into the MyXPreference
 * store as one comma-joined string. Changes arrive through the change-listener interface: the
 * summary is rebuilt, the set is stored, and an intent is sent. On bind the row gets its margin
 * and long-click handler and registers with a controlling list or drop-down preference.
 */
package androidx.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class MyXMultiSelectListPreference extends MultiSelectListPreference implements Preference.OnPreferenceChangeListener, View.OnLongClickListener
{
    protected MyXPreference mMyPreference;

    /**
     * The exact-class check means subclasses of the library SavedState, and any other state, go
     * entirely to the superclass.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state)
    {
    	if(state == null || !state.getClass().equals(MultiSelectListPreference.SavedState.class)) {
			super.onRestoreInstanceState(state);
			return;
		} else {
			MultiSelectListPreference.SavedState myState = (MultiSelectListPreference.SavedState)state;
			super.onRestoreInstanceState(myState.getSuperState());
			setValues(myState.mValues);
		}
    }

    public MyXMultiSelectListPreference(Context ctx, AttributeSet attrs)
    {
        super(ctx, attrs);
        setOnPreferenceChangeListener(this);
        mMyPreference = new MyXPreference(ctx, attrs);

        // Reads the android-namespace default. The initial-value step is run here only when no
        // default is given, so onSetInitialValue receives null.
        String defaultValue = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "defaultValue");
        if(defaultValue == null) {
            this.onSetInitialValue(defaultValue);
        }
    }

    private void checkDependency()
    {
        String dependentsKey = getDependency();
        if(!TextUtils.isEmpty(dependentsKey)) {
            Preference p = findPreferenceInHierarchy(dependentsKey);
            if(p instanceof MyXCheckBoxPreference) {
               // a check box preference is not registered here
            } else if(p instanceof MyXListPreference) {
                ((MyXListPreference)p).registerDependent(this);
            } else if(p instanceof MyXDropDownPreference) {
                ((MyXDropDownPreference)p).registerDependent(this);
            }
        }
    }

    /**
     * A null or String argument loads the stored string, using the argument or "" as fallback, and
     * splits it on commas. A Set argument is written back. Example: {a,b} is stored as ",a,b", and
     * reading it again skips the empty first piece and gives {a,b}.
     */
    private Set createSet(Object newValue)
    {
        MyXPreference pref = mMyPreference;
        Context ctx = getContext();
        String key = getKey();

        if(newValue == null || newValue instanceof String) {
            String oldValue = pref.getString(ctx, key, (newValue != null ? (String)newValue : ""));
            Set<String> set = new HashSet<>();
            String[] array = oldValue.split(",");
            for(String s : array) {
                if(!TextUtils.isEmpty(s)) {
                    set.add(s);
                }
            }
            return set;
        }

        Set set = (Set)newValue;
        StringBuilder builder = new StringBuilder();
        Iterator iterator = set.iterator();

        String s;
        while(iterator.hasNext()) {
            s = (String)iterator.next();
            builder.append(","+s);
        }
        pref.setString(ctx, key, builder.toString());

        return set;
    }

    /**
     * Values not in the entry values give index -1; the caught exception skips them. Example:
     * values a,b,c with entries Alpha,Beta,Gamma and set {a,c} give "Alpha, Gamma" in set
     * iteration order. An empty result becomes "-".
     */
    private String getMultiDescription(Set<String> set)
    {
        CharSequence[] array = getEntries();
        StringBuilder builder = new StringBuilder();
        boolean first = true;
        int index;

        for(String key : set) {
            index = findIndexOfValue(key);
            try {
                if(first) {
                    builder.append(array[index]); first = false;
                } else {
                    builder.append((", " + array[index]));
                }
            } catch(ArrayIndexOutOfBoundsException e) {}
        }
        
        String value = builder.toString();
        return (!TextUtils.isEmpty(value)) ? value : "-";
    }
    
    /**
     * Scans from the end, so when values repeat the last index wins; null or no entry values
     * return -1.
     */
    public int findIndexOfValue(String stringValue) {
        if (stringValue != null) {
        // Return index of new selected value
            CharSequence[] entryValues = getEntryValues();
            if (entryValues != null) {
                for (int i = entryValues.length - 1; i >= 0; i--) {
                    if (TextUtils.equals(entryValues[i].toString(), stringValue)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    public View.OnLongClickListener getOnLongClickListener()
    {
        return mMyPreference.mOnLongClickListener;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder)
    {
        super.onBindViewHolder(holder);
        holder.itemView.setOnLongClickListener(this);
        Context ctx = getContext();
        mMyPreference.setMargin(holder.itemView, ctx);
        checkDependency();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray ta, int index) {
        return ta.getString(index);
    }

    /**
     * Unlike the single-value list, a long click here never resets the value; it is only consumed
     * unless long click is disabled.
     */
    public boolean onLongClick(View view)
    {
        View.OnLongClickListener listener = getOnLongClickListener();
        boolean lCall = false;
        if(listener != null) {
            lCall = listener.onLongClick(view);
            if(lCall) {
                return lCall;
            }
        }
        if(!mMyPreference.mDisableLongClick) {
            return true;
        }
        return lCall;
    }

    /**
     * Returning true lets the framework accept the change; a null value is refused. The value is
     * assumed to be a Set of strings.
     */
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        if(newValue != null) {
            Set set = (Set)newValue;
            String value = getMultiDescription(set);
            setSummary(value);

            setValues(set);
            createSet(newValue);

            mMyPreference.sendIntent(getContext());

            return true;
        }
        return false;
    }

    @Override
    protected void onSetInitialValue(Object defaultValue)
    {
        // The String from onGetDefaultValue acts only as a fallback when the store has nothing
        // under this key.
        Set set = createSet(defaultValue);
        setValues(set);

        String value = getMultiDescription(set);
        setSummary(value);
    }

    public void setOnLongClickListener(View.OnLongClickListener listener)
    {
        mMyPreference.mOnLongClickListener = listener;
    }

}
